package neat.crypt;

import neat.system.ArrayAllocator;

public class ObjectArrayPool extends ElementPool {

  protected Object createElement(int args) {
    return ArrayAllocator.newObjectArray(args);
  }

  protected void disposeElement(Object element) {
    ArrayAllocator.freeObjectArray((Object[])element);
  }

  public void delete() {
    throw new RuntimeException(errorMessage);
  }

  public static ObjectArrayPool instance;

  private static String errorMessage;

  public static Object[] allocateArray(int argSize) {
    return (Object[])instance.allocate(argSize);
  }

  public static void releaseArray(Object[] element) {
    instance.release(element, element.length);
  }

  static {
    // XOR-decode the string constant with a repeating five-value key
    char[] chars = "6eGc\u001F*lP&\u0008blP1\r;-R,\u0003.-K0L,hT&\u001EbiG/\u00096hF".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 66;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 67;
          break;
        default:
          key = 108;
          break;
      }
      chars[i] ^= key;
      i++;
    } while (i < chars.length);
    errorMessage = new String(chars).intern();
    instance = new ObjectArrayPool();
  }

  public ObjectArrayPool() {
    reuse();
  }

}
