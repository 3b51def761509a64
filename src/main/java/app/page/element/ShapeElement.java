package app.page.element;

import app.page.ShapeFactory;
import app.view.View;
import neat.dump.core.Command;
import neat.system.ObjectPool;
import neat.crypt.dump.Handle;

public class ShapeElement extends ElementBase {

  public Handle shapeNode = null;

  public View createView () {
    return ShapeFactory.create();
  }

  public int width;
  public int height;
  public boolean outlined;
  public boolean dashed;
  public boolean rounded;

  public void release() {
    pool.release (this);
  }

  static public Command newShadow () {
    return (Command) pool.obtain();
  }

  static public ShapeElement obtain () {
    return (ShapeElement) pool.obtain();
  }

  static private Class poolClass;
  static private String poolClassName;

  static {
    poolClassName = decodeString ("\u0009W\u0010\u000E\u0014\u0009@\u0005\u000E\u0001\u0004B\rE\n\u001C\u00093H\u0005\u0018B%L\u0001\u0005B\u000ET");
    if (poolClass == null) {
      poolClass = loadClass (poolClassName);
    }
    pool = new ObjectPool (poolClass);
  }

  static private ObjectPool pool;

  public void reuse () {
    super.reuse();
    width = 1;
    height = 0;
    outlined = false;
    dashed = false;
    rounded = false;
  }

  public void recycle () {
    super.recycle();
    if (shapeNode != null) {
      shapeNode.delete();
      shapeNode = null;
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
        case 0: key = 104; break;
        case 1: key = 39; break;
        case 2: key = 96; break;
        case 3: key = 32; break;
        default: key = 100; break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < chars.length);
    return new String (chars).intern();
  }
}
