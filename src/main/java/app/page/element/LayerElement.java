/*
 * Pooled layer element: obtain and newShadow draw instances from a shared ObjectPool built at
 * class load, reuse tags each as typeId 1, and recycle deletes the held layer node.
 */
package app.page.element;

import app.page.BaseScene;
import app.view.View;
import neat.dump.core.Command;
import neat.system.ObjectPool;

public class LayerElement extends ElementBase {

  public LayerNode layerNode = null;

  public View createView () {
    return BaseScene.create();
  }

  public void release() {
    pool.release (this);
  }

  static public Command newShadow () {
    return (Command) pool.obtain();
  }

  static public LayerElement obtain () {
    return (LayerElement) pool.obtain();
  }

  static private Class poolClass;
  static private String poolClassName;

  static {
    // The pool class comes from a decoded name; a missing class becomes NoClassDefFoundError, so
    // class initialization fails.
    poolClassName = decodeString ("I,S\u0018-I;F\u00188D9NS3\\roW$M.fZ8E9MB");
    if (poolClass == null) {
      poolClass = loadClass (poolClassName);
    }
    pool = new ObjectPool (poolClass);
  }

  static private ObjectPool pool;

  public void reuse () {
    super.reuse();
    // Runs after the base reset to zero, so the layer tag 1 is what remains.
    typeId = 1;
  }

  public void recycle () {
    super.recycle();
    // Clearing the field after delete keeps a later recycle from deleting the same node twice.
    if (layerNode != null) {
      layerNode.delete();
      layerNode = null;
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
      // The key index cycles through 0 to 4, so the character at position 7 uses the key for case
      // 2.
      switch (i % 5) {
        case 0: key = 40; break;
        case 1: key = 92; break;
        case 2: key = 35; break;
        case 3: key = 54; break;
        default: key = 93; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
