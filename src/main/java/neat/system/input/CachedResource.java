package neat.system.input;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectMap;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.AnimShadow;
import neat.system.graphics.renderer.RenderImage;

public class CachedResource implements Poolable {
   private static ObjectPool POOL;
   private ByteSource name = null;
   private DataBuffer data = null;
   private boolean loaded;
   private ObjectMap resources = null;
   private int refCount;
   private static Class LOADER_CLASS;
   private static String CLASS_NAME;

   private void setData(ByteSource theName, DataBuffer theData) {
      if (this.name != null) {
         this.name.delete();
         this.name = null;
      }

      if (theName != null) {
         this.name = theName.copy();
      }

      if (this.data != null) {
         this.data.delete();
      }

      this.data = theData;
   }

   public boolean acquire() {
      ++this.refCount;
      if (this.loaded) {
         return true;
      } else {
         ResourceLoader loader = ResourceLoader.getInstance();
         loader.startWithData(this.name, this.data, true);
         ObjectMap resources = null;
         if (loader.isFailed()) {
            loader.delete();
            this.refCount = 0;
            return false;
         } else if (loader.isFinished()) {
            this.loaded = true;
            resources = loader.takeResources();
            ObjectIterator keys = resources.keys();

            while(keys.hasNext()) {
               ByteSource key = (ByteSource)keys.next();
               Object res = resources.get(key);
               this.resources.put(key, res);
            }

            keys.delete();
            resources.delete();
            resources = null;
            loader.delete();
            return true;
         } else {
            loader.delete();
            this.refCount = 0;
            return false;
         }
      }
   }

   public void release() {
      if (this.refCount > 0) {
         --this.refCount;
      }

      if (this.refCount <= 0 && this.loaded) {
         this.loaded = false;
         this.resources.clear();
      }

   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public RenderImage getRenderer(Item item, AnimShadow shadow, ByteSource resKey) {
      Object res = this.resources.get(resKey);
      if (res instanceof DataBuffer) {
         RenderImage renderer = item.createRenderer((DataBuffer)res, shadow.width, shadow.height);
         if (renderer == null) {
            return null;
         } else {
            this.resources.discard(resKey);
            this.resources.put(resKey.copy(), renderer);
            return renderer;
         }
      } else {
         return res instanceof RenderImage ? (RenderImage)res : null;
      }
   }

   public int sizeInBytes() {
      int result = this.data.length();
      if (this.loaded) {
         ObjectIterator keys = this.resources.keys();

         while(keys.hasNext()) {
            ByteSource key = (ByteSource)keys.next();
            Object res = this.resources.get(key);
            result += key.memorySize();
            result += res instanceof RenderImage ? ((RenderImage)res).memorySize() : ((DataBuffer)res).length();
         }

         keys.delete();
      }

      return result;
   }

   public static CachedResource obtain(ByteSource name, DataBuffer data) {
      CachedResource cachedResource = (CachedResource)POOL.obtain();
      cachedResource.setData(name, data);
      return cachedResource;
   }

   public void delete() {
      POOL.release(this);
   }

   public void reuse() {
      this.loaded = false;
      this.resources = ObjectMap.obtain();
      this.refCount = 0;
   }

   public void recycle() {
      if (this.name != null) {
         this.name.delete();
         this.name = null;
      }

      if (this.data != null) {
         this.data.delete();
         this.data = null;
      }

      this.resources.clear();
      this.resources.delete();
      this.resources = null;
   }

   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static {
      char[] ca = "[(|\u001F-F4n\u001FfXct\u0005s@93(bV%x\u000FQP>r\u001EqV(".toCharArray();
      int i = 0;

      // Undoes the repeating five-value XOR key the class name is stored with.
      do {
         int key;
         switch (i % 5) {
            case 0:
               key = 53;
               break;
            case 1:
               key = 77;
               break;
            case 2:
               key = 29;
               break;
            case 3:
               key = 107;
               break;
            default:
               key = 3;
               break;
         }

         ca[i] = (char)(ca[i] ^ key);
         i++;
      } while(i < ca.length);

      CLASS_NAME = new String(ca).intern();
      POOL = new ObjectPool(LOADER_CLASS != null ? LOADER_CLASS : (LOADER_CLASS = loadClass(CLASS_NAME)));
   }
}
