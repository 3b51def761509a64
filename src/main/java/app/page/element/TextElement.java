/*
 * Pooled text element holding a RenderText node: instances come from and return to a class-wide
 * ObjectPool, createView supplies a RenderNode view, and recycle deletes the text node after the
 * base recycle.
 */
package app.page.element;

import app.page.RenderNode;
import app.view.View;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.system.graphics.renderer.RenderText;

public class TextElement extends ElementBase {

  public RenderText textNode = null;

  public View createView () {
    return RenderNode.obtain();
  }

  public void release() {
    pool.release (this);
  }

  static public Command newShadow () {
    return (Command) pool.obtain();
  }

  static public TextElement obtain () {
    return (TextElement) pool.obtain();
  }

  static private Class poolClass;
  static private String poolClassName;

  static {
    // The pool class is resolved by decoded name once at class initialization, and the pool is
    // built from it right after.
    poolClassName = decodeString ("f'A]Nf0T][k2\\\u0016Psye\u0016Fs\u0012]\u0016Sb9E");
    if (poolClass == null) {
      poolClass = loadClass (poolClassName);
    }
    pool = new ObjectPool (poolClass);
  }

  static private ObjectPool pool;

  /**
   * Leaves typeId at the zero set by the base reuse.
   */
  public void reuse () {
    super.reuse();
  }

  public void recycle () {
    super.recycle();
    // Set to null after delete so a repeated recycle does not delete the node twice.
    if (textNode != null) {
      textNode.delete();
      textNode = null;
    }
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
        case 0: key = 7; break;
        case 1: key = 87; break;
        case 2: key = 49; break;
        case 3: key = 115; break;
        default: key = 62; break;
      }
      // Each character is replaced in place before the array becomes an interned string.
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
