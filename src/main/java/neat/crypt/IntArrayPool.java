package neat.crypt;

import neat.system.ArrayAllocator;
import neat.system.ObjectPool;

public class IntArrayPool extends ElementPool {

  protected Object createElement(int args) {
    return ArrayAllocator.newIntArray(args);
  }

  protected void disposeElement(Object element) {
    ArrayAllocator.freeIntArray((int[])element);
  }

  static ObjectPool pool;

  public static IntArrayPool instance;

  public static IntArrayPool acquire() {
    return (IntArrayPool)pool.obtain();
  }

  public void delete() {
    pool.release(this);
  }

  public static int[] allocateIntArray(int argSize) {
    return (int[])instance.allocate(argSize);
  }

  public static void releaseIntArray(int[] element) {
    instance.release(element, element.length);
  }

  static {
    // XOR-decode the string constant with a repeating five-value key
    char[] chars = "I^{9\"DIc=x\u0009rt9MUI{4\\HTv".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 39;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 26;
          break;
        case 3:
          key = 77;
          break;
        default:
          key = 12;
          break;
      }
      chars[i] ^= key;
      i++;
    } while (i < chars.length);
    pool = new ObjectPool(classForName(new String(chars).intern()));
    instance = acquire();
  }

  static Class classForName(String classname) {
    try {
      return(Class.forName(classname));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
