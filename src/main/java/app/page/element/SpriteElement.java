package app.page.element;

import app.page.PageLoader;
import app.scene2.node.SpriteNode;
import app.view.View;
import neat.dump.core.Command;
import neat.system.ObjectPool;

public class SpriteElement extends ElementBase {

  public SpriteNode spriteNode = null;

  public View createView () {
    return PageLoader.obtain();
  }

  public void release() {
    pool.release (this);
  }

  static public Command newShadow () {
    return (Command) pool.obtain();
  }

  static public SpriteElement obtain () {
    return (SpriteElement) pool.obtain();
  }

  static private Class poolClass;
  static private String poolClassName;

  static {
    poolClassName = decodeString ("3\u0018ZJ\u00063\u000FOJ\u0013>\rG\u0001\u0018&Fy\u0014\u0004;\u001CO!\u001A7\u0005O\n\u0002");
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
    if (spriteNode != null) {
      spriteNode.delete();
      spriteNode = null;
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
        case 0: key = 82; break;
        case 1: key = 104; break;
        case 2: key = 42; break;
        case 3: key = 100; break;
        default: key = 118; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
