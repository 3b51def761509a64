package neat.system.input;

import java.awt.event.MouseEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * A pooled mouse event.
 */
public class PooledMouseEventC extends MouseInputState {
    private static ObjectPool pool;
    private static Class poolClass;
    private static String poolClassName;

    static {
        poolClassName = decode("\u0018S[Vj\u0005OIV!\u001B\u0018SL4\u0003B\u0014r+\u0019Z_F\u0009\u0019CIG\u0001\u0000STV\u0007");
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }

    /**
     * Obtain a pooled instance filled from an AWT mouse event.
     *
     * @return A pooled PooledMouseEventC instance.
     */
    public static PooledMouseEventC obtain(MouseEvent e) {
        PooledMouseEventC result = (PooledMouseEventC)pool.obtain();
        result.setFromMouseEvent(e);
        return result;
    }

    /**
     * Obtain a pooled instance filled from a DirectX input event.
     *
     * @param e Input event to convert to a mouse event.
     * @return A pooled PooledMouseEventC instance.
     */
    public static PooledMouseEventC obtain(DxInputEvent e) {
        PooledMouseEventC result = (PooledMouseEventC)pool.obtain();
        result.setFromDxEvent(e);
        return result;
    }

    /**
     * Obtain a pooled instance copied from a source event.
     */
    public static PooledMouseEventC copyOf(PooledMouseEventC e) {
        PooledMouseEventC result = (PooledMouseEventC)pool.obtain();
        result.copyFrom(e);
        return result;
    }

    /**
     * Releases the object back into the pool for reuse.
     */
    public void delete() {
        pool.release(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR cipher over the class's string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0: key = 118; break;
            case 1: key = 54; break;
            case 2: key = 58; break;
            case 3: key = 34; break;
            default: key = 68; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
