package app.page.element;

import app.page.ContainerLayout;
import neat.dump.core.Command;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public abstract class ContainerElement extends Command {

  public Handle containerNode = null;

  public abstract ContainerLayout createView ();

  public void release() {
    pool.release (this);
  }

  public void finish () {
    super.finish();
    if (containerNode != null) containerNode.finish();
  }

  static public Command newShadow () {
    return (Command) pool.obtain();
  }

  static public ContainerElement obtain () {
    return (ContainerElement) pool.obtain();
  }

  static private Class poolClass;
  static private String poolClassName;

  static {
    poolClassName = decodeString ("\r\u001E!T\u0008\r\u00094T\u001D\u0000\u000B<\u001F\u0016\u0018@\u0012\u0015\u0016\u0018\u000F8\u0014\u001D\u001E+=\u001F\u0015\u0009\u0000%");
    if (poolClass == null) {
      poolClass = loadClass (poolClassName);
    }
    pool = new ObjectPool (poolClass);
  }

  static private ObjectPool pool;

  public void reuse () {
    super.reuse();
  }

  public void recycle () {
    if (containerNode != null) {
      containerNode.delete();
      containerNode = null;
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
        case 0: key = 108; break;
        case 1: key = 110; break;
        case 2: key = 81; break;
        case 3: key = 122; break;
        default: key = 120; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
