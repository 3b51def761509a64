package neat.system.input;

import java.awt.event.MouseEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * A pooled mouse event.
 */
public class PooledMouseEventB extends MouseInputState {
    private static ObjectPool pool;
    private static Class poolClass;
    private static String poolClassName;

    static {
        poolClassName = decode("H[3\u001EuUG!\u001E>K\u0010;\u0004+SJ|:4IR7\u000E\u0016IK!\u000F\u001EP[<\u001E\u0019");
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }

    /**
     * Obtain a pooled instance filled from an AWT mouse event.
     *
     * @return A pooled PooledMouseEventB instance.
     */
    public static PooledMouseEventB obtain(MouseEvent e) {
        PooledMouseEventB result = (PooledMouseEventB)pool.obtain();
        result.setFromMouseEvent(e);
        return result;
    }

    /**
     * Obtain a pooled instance filled from a DirectX input event.
     *
     * @param e Input event to convert to a mouse event.
     * @return A pooled PooledMouseEventB instance.
     */
    public static PooledMouseEventB obtain(DxInputEvent e) {
        PooledMouseEventB result = (PooledMouseEventB)pool.obtain();
        result.setFromDxEvent(e);
        return result;
    }

    /**
     * Obtain a pooled instance copied from a source event.
     */
    public static PooledMouseEventB copyOf(PooledMouseEventB e) {
        PooledMouseEventB result = (PooledMouseEventB)pool.obtain();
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
            case 0: key = 38; break;
            case 1: key = 62; break;
            case 2: key = 82; break;
            case 3: key = 106; break;
            default: key = 91; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
