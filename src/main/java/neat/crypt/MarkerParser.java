package neat.crypt;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class MarkerParser implements Poolable {

  private ObjectMap entries = null;

  private ObjectMap aliases = null;

  private static String[] texts = {
    descramble(scramble("'`\u0017x\rd{\u001F\u007F\u0016+y\u0002+\u001Fdb\u0017f\u001B")),
    descramble(scramble("de\u00181^")),
    descramble(scramble("(e\u0018n^")),
    descramble(scramble("\"e\u0013g\u001Ad{\u001F\u007F\u0016+y\u0002+\u001Fdb\u0017f\u001B")),
    descramble(scramble(")i\u0002c\u0011 ,\u0001b\n,c\u0003\u007F^%,\u0018j\u0013!")),
    descramble(scramble("'`\u0017x\rd{\u001F\u007F\u0016+y\u0002+\u001F*,\u0017g\u0017%\u007F")),
    descramble(scramble(")i\u0002c\u0011 ,\u0001b\n,c\u0003\u007F^%bVj\u0012-m\u0005")),
    descramble(scramble("7i\u0015\u007F\u0017+bVd\u000B0\u007F\u001Fo\u001BdmVh\u0012%\u007F\u0005")),
    descramble(scramble("\"e\u0013g\u001Ad{\u001F\u007F\u0016+y\u0002+\u001F*,\u0017g\u0017%\u007F")),
    descramble(scramble("*m\u001Bn^#e\u0000n\u0010dx\u0001b\u001D!")),
    descramble(scramble("~,")),
    descramble(scramble("*i\u0017\u007FP'~\u000F{\njA\u0017y\u0015!~&j\u000C7i\u0004"))
  };
  
  private static final ByteSource BEGIN_MARKER = ByteSource.fromString(descramble(scramble("'`\u0017x\r")));

  private static final ByteSource LINE_MARKER = ByteSource.fromString(descramble(scramble("\"e\u0013g\u001A76")));

  private static final ByteSource END_MARKER = ByteSource.fromString(descramble(scramble(")i\u0002c\u0011 \u007FL")));

  private static final ByteSource OPEN_MARKER = ByteSource.fromString(descramble(scramble("\u0012")));

  private static final ByteSource CLOSE_MARKER = ByteSource.fromString(descramble(scramble("i2")));

  private static final ByteSource ENTRY_MARKER = ByteSource.fromString(descramble(scramble("0")));


  public void parse(ByteSource source) {
    int offset = 0;
    int state = 0;
    ByteSource errorMessage = null;
    MarkerEntry entry = null;
    int nextOffset;
    ByteSource line = null;
    int lineNumber = 0;
    ByteSource key = null;
    ByteSource value = null;
    while (true) {
      nextOffset = source.indexOf(ENTRY_MARKER, offset);
      if (nextOffset < 0) {
        if (offset >= source.length()) {
          break;
        }
        nextOffset = source.length();
      }
      line = source.substring(offset, nextOffset);
      offset = nextOffset + ENTRY_MARKER.length();
      int beginIndex = line.find(BEGIN_MARKER);
      boolean begin = beginIndex >= 0;
      if (begin) {
        if (beginIndex > 0 && !Character.isWhitespace(line.charAt(beginIndex - 1))) {
          begin = false;
        }
      }
      boolean lineMarker = line.find(LINE_MARKER) >= 0;
      boolean endMarker = line.find(END_MARKER) >= 0;
      int openOffset = line.find(OPEN_MARKER);
      boolean open = openOffset >= 0;
      int closeOffset = line.find(CLOSE_MARKER);
      boolean close = closeOffset >= 0;
      int lastIndex = -1;
      key = null;
      if (close || open) {
        int i = ((close) ? closeOffset : openOffset) - 1;
        while (i >= 0) {
          if (Character.isWhitespace(line.charAt(i))) {
            if (lastIndex > -1) {
              key = line.substring(i + 1, lastIndex + 1);
              break;
            }
          } else if (lastIndex < 0) {
            lastIndex = i;
          }
          --i;
        }
        if (lastIndex > -1 && key == null) {
          key = line.substring(0, lastIndex + 1);
        }
      }
      value = null;
      if (close) {
        int firstIndex = -1;
        int i = closeOffset + CLOSE_MARKER.length();
        while (i < line.length()) {
          if (Character.isWhitespace(line.charAt(i))) {
            if (firstIndex > -1) {
              value = line.substring(firstIndex, i);
              break;
            }
          } else if (firstIndex < 0) {
            firstIndex = i;
          }
          ++i;
        }
        if (firstIndex> -1 && value == null) {
          if (i > line.length()) {
            i = line.length();
          }
          value = line.substring(firstIndex, i);
        }
      }
      while (errorMessage == null) {
        switch (state) {
          case 0:
            if (lineMarker || endMarker) {
              errorMessage = ByteSource.fromString(texts[7]);
              break;
            }
            if (begin) {
              if (key == null) {
                errorMessage = ByteSource.fromString(texts[0]);
                break;
              }
              entry = MarkerEntry.acquire();
              entry.setName(key);
              if (entries.containsKey(key)) {
                errorMessage = ByteSource.fromString(texts[9]);
                break;
              }
              entries.put(key.duplicate(), entry);
              if (close) {
                if (value == null) {
                  errorMessage = ByteSource.fromString(texts[5]);
                  break;
                }
                if (aliases.containsKey(value)) {
                  errorMessage = ByteSource.fromString(texts[9]);
                  break;
                }
                aliases.put(value.duplicate(), key.duplicate());
                entry.setAlias(value);
              }
              state = 1;
              break;
            }
            break;

          case 1:
            if (begin) {
              state = 0;
              continue;
            } else if (lineMarker) {
              state = 2;
              break;
            } else if (endMarker) {
              state = 3;
              break;
            }
            break;

          case 2:
            if (begin) {
              state = 0;
              continue;
            } else if (endMarker) {
              state = 3;
              break;
            } else if (lineMarker) {
              break;
            }
            if (open || close) {
              if (key == null) {
                errorMessage = ByteSource.fromString(texts[3]);
                break;
              }
              if (close) {
                if (value == null) {
                  errorMessage = ByteSource.fromString(texts[8]);
                  break;
                }
                entry.addLineMapping(key, value);
              }
            }
            break;

          case 3:
            if (begin) {
              state = 0;
              continue;
            } else if (lineMarker) {
              state = 2;
              break;
            } else if (endMarker) {
              break;
            }
            if (open || close) {
              if (key == null) {
                errorMessage = ByteSource.fromString(texts[4]);
                break;
              }
              if (close) {
                if (value == null) {
                  errorMessage = ByteSource.fromString(texts[6]);
                  break;
                }
                entry.addEndMapping(key, value);
              }
            }
            break;
        }
        break;
      }
      if (errorMessage != null) {
        throw new RuntimeException(
            texts[2] + lineNumber
            + texts[10] + errorMessage + texts[1] + line + ""
        );
      }
      if (key != null) {
        key.delete();
      }
      if (value != null) {
        value.delete();
      }
      line.delete();
      ++lineNumber;
    }
  }

  public MarkerEntry getEntry(ByteSource argName) {
    return (MarkerEntry)entries.get(argName);
  }

  public ByteSource resolve(ByteSource entryName) {
    MarkerEntry entry = (MarkerEntry)entries.get(entryName);
    if (entry == null) {
      return entryName;
    }
    ByteSource result = entry.getAlias();
    if (result == null) {
      return entryName;
    }
    return result;
  }

  public ByteSource getAlias(ByteSource key) {
    return (ByteSource)aliases.get(key);
  }

  private static ObjectPool pool = new ObjectPool(classForName(texts[11]));

  public static MarkerParser acquire() {
    return (MarkerParser)pool.obtain();
  }

  public void delete() {
    pool.release(this);
  }

  public void reuse() {
    aliases = ObjectMap.acquire();
    entries = ObjectMap.acquire();
  }

  public void recycle() {
    aliases.clear();
    aliases.delete();
    aliases = null;
    entries.clear();
    entries.delete();
    entries = null;
  }

  static Class classForName(String classname) {
    try {
      return(Class.forName(classname));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // first step of the string decoding: a single character is XORed with a fixed key
  private static char[] scramble(String text) {
    char[] chars = text.toCharArray();
    int length;
    do {
      length = chars.length;
      if (length >= 2) {
        return chars;
      }
    } while (length == 0);
    chars[0] ^= 0x7e;
    return chars;
  }

  // second step of the string decoding: XOR with a repeating five-value key
  private static String descramble(char[] chars) {
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 68;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 126;
          break;
      }
      chars[i] ^= key;
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

}
