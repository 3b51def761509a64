package neat.system.input;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import neat.crypt.ByteArrayPool;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectMap;
import neat.crypt.PaddedCipher;
import neat.crypt.ReportBuilder;
import neat.crypt.ServerSession;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class ResourceLoader implements Poolable, Runnable {
   private static final boolean DEBUG = false;
   public static final ByteSource PRIMARY_TAG = ByteSource.of(xorDecode(toXorChars("&6\u00108!`")));
   public static final ByteSource SECONDARY_TAG = ByteSource.of(xorDecode(toXorChars("&6\u0010/)")));
   public static final ByteSource TERTIARY_TAG = ByteSource.of(xorDecode(toXorChars("&#\u000980i")));
   private static final ByteSource SKIP_ENTRY_A = ByteSource.of("/");
   private static final ByteSource SKIP_ENTRY_B = ByteSource.of("\\");
   private static ObjectPool POOL;
   private volatile boolean started;
   private volatile boolean finished;
   private volatile boolean failed;
   private volatile boolean pendingDelete;
   private ByteSource source = null;
   private boolean compressed;
   private boolean includeExtras;
   private ByteSource fallbackName = null;
   private URL baseUrl = null;
   private ByteSource overrideName = null;
   private ServerSession loaderThread = null;
   private Object lock = new Object();
   private int progress;
   private byte[] pooledBuffer = null;
   private ObjectMap entries = null;
   private byte[] primaryBuffer = null;
   private byte[] alternateBuffer = null;
   private byte[] entryBuffer = null;
   private static Class LOADER_CLASS;
   private static String[] MESSAGES = new String[]{xorDecode(toXorChars("f)Q?6z#\u0010!b|)Q>'i\"")), xorDecode(toXorChars("x'\u0012'ba5Q\"'a2\u0019)0('Q6+xf\u001F#0('Q<#k-Q%6(%\u0010\"bl#\u0012>;x2")), xorDecode(toXorChars("(*\u0014*6$f\u0017%0{2Q")), xorDecode(toXorChars("2f")), xorDecode(toXorChars("x'\u0005/*m5Q;+|.\u001E96('Q.#{#Q%,(")), xorDecode(toXorChars("k'\u001F\"-|f\u001D##lf")), xorDecode(toXorChars("2f")), xorDecode(toXorChars("d)\u0010('zf\u0010 0m'\u00155b{2\u0010>6m\"")), xorDecode(toXorChars("d)\u0010('zf")), xorDecode(toXorChars("f#\u00108l{?\u00028'eh\u0018\"2}2_\u001E'{)\u0004>!m\n\u001E-&m4"))};

   public void start(ByteSource relativePath, boolean forceSync, boolean asciiCompressed, boolean loadExtras, ByteSource fallbackKey, URL remoteBase, ByteSource overrideFile) {
      synchronized(this.lock) {
         if (this.started) {
            throw new RuntimeException(MESSAGES[7]);
         }

         this.started = true;
         this.progress = 0;
      }

      this.source = relativePath.copy();
      this.compressed = asciiCompressed;
      this.includeExtras = loadExtras;
      if (fallbackKey != null) {
         this.fallbackName = fallbackKey.copy();
      }

      if (remoteBase != null) {
         this.baseUrl = remoteBase;
      }

      if (overrideFile != null) {
         this.overrideName = overrideFile.copy();
      }

      if (forceSync) {
         try {
            this.load();
         } catch (Throwable t) {
            synchronized(this.lock) {
               this.failed = true;
               return;
            }
         }

         synchronized(this.lock) {
            this.finished = true;
            return;
         }
      }

      ReportBuilder threadName = ReportBuilder.obtain();
      threadName.append(MESSAGES[8]);
      threadName.append(this.source);
      ByteSource threadNameText = threadName.build();
      this.loaderThread = ServerSession.create(threadNameText);
      threadNameText.delete();
      this.loaderThread.start(this);
   }

   public void startWithData(ByteSource logicalName, DataBuffer data, boolean includeExtrasFlag) {
      synchronized(this.lock) {
         if (this.started) {
            throw new RuntimeException(MESSAGES[7]);
         }

         this.started = true;
         this.progress = 0;
      }

      this.compressed = this.compressed;
      this.includeExtras = includeExtrasFlag;

      try {
         this.extractEntry(logicalName, data);
      } catch (Throwable t) {
         synchronized(this.lock) {
            this.failed = true;
            return;
         }
      }

      synchronized(this.lock) {
         this.finished = true;
      }
   }

   public boolean isStarted() {
      synchronized(this.lock) {
         return this.started;
      }
   }

   public boolean isFinished() {
      synchronized(this.lock) {
         return this.finished;
      }
   }

   public int getProgress() {
      synchronized(this.lock) {
         if (this.isStarted()) {
            return this.isFinished() ? 100 : this.progress;
         } else {
            return 0;
         }
      }
   }

   public boolean isFailed() {
      synchronized(this.lock) {
         return this.failed;
      }
   }

   private void load() throws InputException {
      InputStream in = null;
      ByteSource fullName = null;
      if (this.overrideName != null) {
         ReportBuilder path = ReportBuilder.obtain();
         path.append(this.overrideName);
         path.append(this.source);
         fullName = path.build();
      } else {
         fullName = this.source.copy();
      }

      // Tries the class path, then the base URL, then the local file, stopping at the first source found.
      sources: {
         try {
            ClassLoader classLoader = this.getClass().getClassLoader();
            if (classLoader != null) {
               InputStream stream = classLoader.getResourceAsStream(fullName.toString());
               if (stream != null) {
                  this.readStream(stream, 0);
                  break sources;
               }
            }
         } catch (InputException e) {
            throw new RuntimeException(MESSAGES[5] + this.source.toString() + MESSAGES[6] + e.toString());
         } catch (Throwable ignored) {
            ;
         }

         try {
            if (this.baseUrl != null) {
               URL url = new URL(this.baseUrl, this.source.toString());
               URLConnection connection = url.openConnection();
               connection.setUseCaches(true);
               int fallbackLength = connection.getContentLength();
               in = url.openStream();
               if (in != null) {
                  this.readStream(in, fallbackLength);
                  break sources;
               }
            }
         } catch (InputException e) {
            throw new RuntimeException(MESSAGES[5] + this.source.toString() + MESSAGES[6] + e.toString());
         } catch (Throwable ignored) {
            ;
         }

         try {
            FileInputStream fileStream = new FileInputStream(fullName.toString());
            if (fileStream != null) {
               this.readStream(fileStream, 0);
            }
         } catch (InputException e) {
            throw new RuntimeException(MESSAGES[5] + this.source.toString() + MESSAGES[6] + e.toString());
         } catch (Throwable e) {
            fullName.delete();
            throw new RuntimeException(MESSAGES[5] + this.source.toString() + MESSAGES[6] + e.toString());
         }
      }

      fullName.delete();
      synchronized(this.lock) {
         this.progress = 100;
      }

      if (this.loaderThread != null) {
         Thread.yield();
      }

   }

   private void readStream(InputStream in, int totalLength) throws IOException {
      if (in == null) {
         throw new IOException(MESSAGES[0]);
      } else {
         BufferedInputStream bin = new BufferedInputStream(in);
         int length = 0;

         int size;
         while(true) {
            if (length >= this.primaryBuffer.length) {
               size = length + 100000;
               byte[] grown = ByteArrayPool.allocateByteArray(size);
               System.arraycopy(this.primaryBuffer, 0, grown, 0, length);
               ByteArrayPool.releaseByteArray(this.primaryBuffer);
               this.primaryBuffer = grown;
            }

            size = this.primaryBuffer.length - length;
            if (size >= 10000) {
               size = 10000;
            }

            int read = bin.read(this.primaryBuffer, length, size);
            if (read < 0) {
               synchronized(this.lock) {
                  this.progress = 90;
               }

               if (this.loaderThread != null) {
                  Thread.yield();
               }
               break;
            }

            length += read;
            synchronized(this.lock) {
               if (totalLength > 0) {
                  this.progress = length * 90 / totalLength;
               } else {
                  this.progress = length * 90 / 1000000;
               }
            }

            if (this.loaderThread != null) {
               Thread.yield();
            }
         }

         if (!this.compressed) {
            DataBuffer data = DataBuffer.copyOf(this.primaryBuffer, 0, length);
            synchronized(this.lock) {
               this.entries.put(this.source.copy(), data);
               this.progress = 100;
            }
         } else {
            try {
               if (this.extractZip(null, this.primaryBuffer, length)) {
                  synchronized(this.lock) {
                     this.progress = 100;
                     return;
                  }
               }
            } catch (ZipException ignored) {
               ;
            }

            synchronized(this.lock) {
               this.progress = 95;
            }

            if (this.loaderThread != null) {
               Thread.yield();
            }

            if (this.fallbackName == null) {
               throw new InputException(MESSAGES[1]);
            } else {
               PaddedCipher cipher = PaddedCipher.obtain(500);
               int originalLength = cipher.decodeLength(this.primaryBuffer);
               if (originalLength < 0) {
                  throw new InputException(MESSAGES[1]);
               } else {
                  if (originalLength >= this.alternateBuffer.length) {
                     ByteArrayPool.releaseByteArray(this.alternateBuffer);
                     this.alternateBuffer = ByteArrayPool.allocateByteArray(originalLength + 100000);
                  }

                  if (!cipher.decrypt(this.fallbackName, this.primaryBuffer, this.alternateBuffer)) {
                     throw new InputException(MESSAGES[1]);
                  } else {
                     bin.close();
                     cipher.delete();
                     synchronized(this.lock) {
                        this.progress = 98;
                     }

                     if (this.loaderThread != null) {
                        Thread.yield();
                     }

                     try {
                        if (!this.extractZip(null, this.alternateBuffer, originalLength)) {
                           throw new InputException(MESSAGES[1]);
                        }
                     } catch (ZipException e) {
                        throw new InputException(MESSAGES[1]);
                     }

                     synchronized(this.lock) {
                        this.progress = 100;
                     }
                  }
               }
            }
         }
      }
   }

   private boolean extractZip(ByteSource prefix, byte[] rawEntry, int length) throws ZipException, IOException {
      ObjectMap primaryEntries = ObjectMap.obtain();
      ObjectMap secondaryEntries = ObjectMap.obtain();
      ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(rawEntry, 0, length));
      boolean empty = true;

      ZipEntry entryInfo;
      while((entryInfo = zin.getNextEntry()) != null) {
         ByteSource entryName;
         if (prefix != null) {
            ReportBuilder n = ReportBuilder.obtain();
            n.append(prefix);
            n.append(entryInfo.getName());
            entryName = n.build();
         } else {
            entryName = ByteSource.of(entryInfo.getName());
         }

         if (!entryName.endsWith(SKIP_ENTRY_A) && !entryName.endsWith(SKIP_ENTRY_B)) {
            int entryLength = 0;

            while(true) {
               if (entryLength >= this.entryBuffer.length) {
                  byte[] newEntry = ByteArrayPool.allocateByteArray(entryLength + entryLength / 2 + 100000);
                  System.arraycopy(this.entryBuffer, 0, newEntry, 0, entryLength);
                  ByteArrayPool.releaseByteArray(this.entryBuffer);
                  this.entryBuffer = newEntry;
               }

               int read = zin.read(this.entryBuffer, entryLength, this.entryBuffer.length - entryLength);
               if (read < 0) {
                  DataBuffer data = DataBuffer.copyOf(this.entryBuffer, 0, entryLength);
                  if (entryName.endsWith(PRIMARY_TAG)) {
                     primaryEntries.put(entryName, data);
                  } else if (entryName.endsWith(SECONDARY_TAG)) {
                     secondaryEntries.put(entryName, data);
                  } else if (entryName.endsWith(TERTIARY_TAG) && this.includeExtras) {
                     secondaryEntries.put(entryName, data);
                  } else {
                     synchronized(this.lock) {
                        this.entries.put(entryName, data);
                     }
                  }

                  if (this.loaderThread != null) {
                     Thread.yield();
                  }

                  zin.closeEntry();
                  empty = false;
                  break;
               }

               entryLength += read;
            }
         } else {
            zin.closeEntry();
            entryName.delete();
         }
      }

      if (!empty) {
         ObjectIterator nested = secondaryEntries.keys();

         while(nested.hasNext()) {
            ByteSource nestedName = (ByteSource)nested.next();
            DataBuffer nestedData = (DataBuffer)secondaryEntries.get(nestedName);

            try {
               this.extractEntry(nestedName, nestedData);
            } catch (ZipException ignored) {
               ;
            } catch (IOException ignored) {
               ;
            }
         }

         nested.delete();
         boolean changed = true;

         // Patches may depend on each other, so passes repeat until none is left or a pass applies nothing.
         while(!primaryEntries.isEmpty()) {
            if (!changed) {
               ObjectIterator remaining = primaryEntries.keys();
               boolean hasRemaining = remaining.hasNext();
               throw new RuntimeException(MESSAGES[4] + prefix + MESSAGES[3] + primaryEntries.size() + MESSAGES[2] + (hasRemaining ? remaining.next() : null));
            }

            changed = false;
            ObjectIterator patches = primaryEntries.keys();

            while(patches.hasNext()) {
               ByteSource patchName = (ByteSource)patches.next();
               DataBuffer patch = (DataBuffer)primaryEntries.get(patchName);
               byte[] patchBytes = patch.bytes();
               int rawLength = patch.length();
               int rawPos = 0;
               ByteSource baseName = null;
               ByteSource newName = null;
               ReportBuilder b = ReportBuilder.obtain();

               // A patch starts with the zero-terminated name of the entry it is applied to.
               while(rawPos < rawLength) {
                  byte ch = patchBytes[rawPos++];
                  if (ch == 0) {
                     break;
                  }

                  b.append((char)ch);
               }

               if (b.length() != 0) {
                  baseName = b.build();
                  byte[] baseBytes = this.pooledBuffer;
                  int baseLength = 0;
                  synchronized(this.lock) {
                     DataBuffer base = (DataBuffer)this.entries.get(baseName);
                     if (base != null) {
                        baseLength = base.length();
                        if (baseBytes.length < baseLength) {
                           ByteArrayPool.releaseByteArray(baseBytes);
                           baseBytes = ByteArrayPool.allocateByteArray(baseLength + 10000);
                        }

                        System.arraycopy(base.bytes(), 0, baseBytes, 0, baseLength);
                        base.dispose();
                     }
                  }

                  if (baseLength > 0) {
                     this.pooledBuffer = baseBytes;
                     int tagPos = patchName.indexOf(PRIMARY_TAG);
                     if (tagPos >= 0) {
                        newName = patchName.substring(0, tagPos);
                        if (newName.length() != 0) {
                           int writeEnd = 0;

                           // Each operation copies a run of patch bytes over the base data: op 1 carries a 24-bit offset
                           // and length, any other op skips ahead from the previous run and carries an 8-bit length.
                           while(rawPos < rawLength) {
                              int op = patchBytes[rawPos++] & 255;
                              if (op == 0) {
                                 break;
                              }

                              int writeOffset;
                              int writeLength;
                              if (op == 1) {
                                 if (rawPos + 2 >= rawLength) {
                                    break;
                                 }

                                 writeOffset = ((patchBytes[rawPos++] & 255) << 16) + ((patchBytes[rawPos++] & 255) << 8) + (patchBytes[rawPos++] & 255);
                                 if (writeOffset < 0 || writeOffset >= baseLength || rawPos + 2 >= rawLength) {
                                    break;
                                 }

                                 writeLength = ((patchBytes[rawPos++] & 255) << 16) + ((patchBytes[rawPos++] & 255) << 8) + (patchBytes[rawPos++] & 255);
                                 if (writeLength <= 0 || writeOffset + writeLength > baseLength || rawPos + writeLength > rawLength) {
                                    break;
                                 }
                              } else {
                                 int skip = op;
                                 if (skip >= 254) {
                                    skip -= 254;
                                 }

                                 writeOffset = writeEnd + skip;
                                 if (writeOffset < 0 || writeOffset >= baseLength || rawPos >= rawLength) {
                                    break;
                                 }

                                 writeLength = patchBytes[rawPos++] & 255;
                                 if (writeLength <= 0 || writeOffset + writeLength > baseLength || rawPos + writeLength > rawLength) {
                                    break;
                                 }
                              }

                              System.arraycopy(patchBytes, rawPos, baseBytes, writeOffset, writeLength);
                              rawPos += writeLength;
                              writeEnd = writeOffset + writeLength;
                           }

                           DataBuffer patched = DataBuffer.copyOf(baseBytes, 0, baseLength);
                           synchronized(this.lock) {
                              this.entries.discard(newName);
                              this.entries.put(newName.copy(), patched);
                           }

                           patch.dispose();
                           primaryEntries.discard(patchName);
                           changed = true;
                           patch = null;
                        }
                     }
                  }
               }

               if (patch != null) {
                  patch.dispose();
               }

               if (baseName != null) {
                  baseName.delete();
               }

               if (newName != null) {
                  newName.delete();
               }
            }

            patches.delete();
         }
      }

      primaryEntries.clear();
      primaryEntries.delete();
      secondaryEntries.clear();
      secondaryEntries.delete();
      return !empty;
   }

   private void extractEntry(ByteSource logicalName, DataBuffer entry) throws ZipException, IOException {
      int lastSeparator = logicalName.lastIndexOf('/');
      int backSlash = logicalName.lastIndexOf('\\');
      if (backSlash >= 0 && backSlash > lastSeparator) {
         lastSeparator = backSlash;
      }

      int lastColon = logicalName.lastIndexOf(':');
      if (lastColon >= 0 && lastColon > lastSeparator) {
         lastSeparator = lastColon;
      }

      ByteSource prefix = null;
      if (lastSeparator > 0) {
         if (lastSeparator + 1 < logicalName.length()) {
            prefix = logicalName.substring(0, lastSeparator + 1);
         } else {
            prefix = logicalName.substring(0);
         }
      }

      this.extractZip(prefix, entry.bytes(), entry.length());
      entry.dispose();
      if (prefix != null) {
         prefix.delete();
      }

   }

   public ObjectMap takeResources() {
      synchronized(this.lock) {
         ObjectMap bundle = this.entries;
         this.entries = ObjectMap.obtain();
         return bundle;
      }
   }

   public DataBuffer getResource(ByteSource key) {
      synchronized(this.lock) {
         DataBuffer stored = (DataBuffer)this.entries.get(key);
         if (stored != null) {
            this.entries.remove(key);
         }

         return stored;
      }
   }

   private void clearResources() {
      synchronized(this.lock) {
         this.entries.clear();
      }
   }

   public void run() {
      try {
         this.load();
         synchronized(this.lock) {
            this.finished = true;
         }
      } catch (Throwable t) {
         synchronized(this.lock) {
            this.failed = true;
         }
      }

      synchronized(this.lock) {
         if (!this.pendingDelete) {
            return;
         }
      }

      this.delete();
   }

   public static ResourceLoader getInstance() {
      return (ResourceLoader)POOL.obtain();
   }

   public void delete() {
      synchronized(this.lock) {
         if (this.started && !this.failed && !this.finished) {
            this.pendingDelete = true;
            return;
         }
      }

      POOL.release(this);
   }

   public void reuse() {
      this.started = false;
      this.finished = false;
      this.failed = false;
      this.pendingDelete = false;
      this.compressed = false;
      this.entries = ObjectMap.obtain();
      this.pooledBuffer = ByteArrayPool.allocateByteArray(0);
      this.primaryBuffer = ByteArrayPool.allocateByteArray(0);
      this.alternateBuffer = ByteArrayPool.allocateByteArray(0);
      this.entryBuffer = ByteArrayPool.allocateByteArray(0);
   }

   public void recycle() {
      if (this.loaderThread != null) {
         this.loaderThread.delete();
         this.loaderThread = null;
      }

      this.clearResources();
      this.entries.delete();
      this.entries = null;
      if (this.source != null) {
         this.source.delete();
         this.source = null;
      }

      if (this.fallbackName != null) {
         this.fallbackName.delete();
         this.fallbackName = null;
      }

      this.baseUrl = null;
      if (this.overrideName != null) {
         this.overrideName.delete();
         this.overrideName = null;
      }

      ByteArrayPool.releaseByteArray(this.pooledBuffer);
      ByteArrayPool.releaseByteArray(this.primaryBuffer);
      ByteArrayPool.releaseByteArray(this.alternateBuffer);
      ByteArrayPool.releaseByteArray(this.entryBuffer);
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   private static char[] toXorChars(String s) {
      char[] ca = s.toCharArray();
      int length;

      do {
         length = ca.length;
         if (length >= 2) {
            return ca;
         }
      } while(length == 0);

      ca[0] ^= 0x42;
      return ca;
   }

   // Undoes the repeating five-value XOR key the strings are stored with.
   private static String xorDecode(char[] ca) {
      int i = 0;

      do {
         int key;
         switch (i % 5) {
            case 0:
               key = 8;
               break;
            case 1:
               key = 70;
               break;
            case 2:
               key = 113;
               break;
            case 3:
               key = 76;
               break;
            default:
               key = 66;
               break;
         }

         ca[i] = (char)(ca[i] ^ key);
         i++;
      } while(i < ca.length);

      return new String(ca).intern();
   }

   static {
      POOL = new ObjectPool(LOADER_CLASS != null ? LOADER_CLASS : (LOADER_CLASS = loadClass(MESSAGES[9])));
   }
}
