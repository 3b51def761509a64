package neat.system.input;

import java.awt.event.MouseEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * A pooled mouse event.
 */
public class PooledMouseEvent extends MouseInputState {
    private static ObjectPool pool;
    private static Class poolClass;
    private static String poolClassName;

    static {
        poolClassName = decode("'o\nc\u0001:s\u0018cJ$$\u0002y_<~EG@&f\u000Esb&\u007F\u0018rj?o\u0005c");
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }

    /**
     * Obtain a pooled instance filled from an AWT mouse event.
     *
     * @return A pooled PooledMouseEvent instance.
     */
    public static PooledMouseEvent obtain(MouseEvent e) {
        PooledMouseEvent result = (PooledMouseEvent)pool.obtain();
        result.setFromMouseEvent(e);
        return result;
    }

    /**
     * Obtain a pooled instance filled from a DirectX input event.
     *
     * @param e Input event to convert to a mouse event.
     * @return A pooled PooledMouseEvent instance.
     */
    public static PooledMouseEvent obtain(DxInputEvent e) {
        PooledMouseEvent result = (PooledMouseEvent)pool.obtain();
        result.setFromDxEvent(e);
        return result;
    }

    /**
     * Obtain a pooled instance copied from a source event.
     */
    public static PooledMouseEvent copyOf(PooledMouseEvent e) {
        PooledMouseEvent result = (PooledMouseEvent)pool.obtain();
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
            case 0: key = 73; break;
            case 1: key = 10; break;
            case 2: key = 107; break;
            case 3: key = 23; break;
            default: key = 47; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
