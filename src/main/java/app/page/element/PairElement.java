package app.page.element;

import app.page.ZoneSession;
import app.view.View;
import neat.dump.core.Command;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class PairElement extends ElementBase {

  public Handle startNode = null;
  public Handle endNode = null;

  public View createView () {
    return ZoneSession.obtain();
  }

  public void release() {
    pool.release (this);
  }

  static public Command newShadow () {
    return (Command) pool.obtain();
  }

  static public PairElement obtain () {
    return (PairElement) pool.obtain();
  }

  static private Class poolClass;
  static private String poolClassName;

  static {
    poolClassName = decodeString ("_2&oO_%3oZR';$QJl\u0006 VL\u0007:$R[,\"");
    if (poolClass == null) {
      poolClass = loadClass (poolClassName);
    }
    pool = new ObjectPool (poolClass);
  }

  static private ObjectPool pool;

  public void reuse () {
    super.reuse();
    typeId = 0;
  }

  public void recycle () {
    if (startNode != null) {
      startNode.delete();
      startNode = null;
    }
    if (endNode != null) {
      endNode.delete();
      endNode = null;
    }
    super.recycle();
  }

  static Class loadClass (String className) {
    try {
      return Class.forName (className);
    } catch (ClassNotFoundException e) {
      NoClassDefFoundError error = new NoClassDefFoundError (e.getMessage());
      throw error;
    }
  }

  // Decodes the pooled class name; each character is xor-ed with a key repeating every five positions.
  private static String decodeString (String s) {
    char[] chars = s.toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0: key = 62; break;
        case 1: key = 66; break;
        case 2: key = 86; break;
        case 3: key = 65; break;
        default: key = 63; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
