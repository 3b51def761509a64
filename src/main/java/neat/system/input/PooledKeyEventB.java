package neat.system.input;

import java.awt.event.KeyEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * A pooled key event.
 */
public class PooledKeyEventB extends KeyInputState {
    private static ObjectPool pool;
    private static Class poolClass;
    private static String poolClassName;

    static {
        poolClassName = decode("HH\u007F\rMUTm\r\u0006K\u0003w\u0017\u0013SY0)\u000CIA{\u001D(CT[\u000F\u0006HY\\");
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
    
    /**
     * Obtain a pooled instance filled from an AWT key event.
     *
     * @return A pooled PooledKeyEventB instance.
     */
    public static PooledKeyEventB obtain(KeyEvent e) {
        PooledKeyEventB result = (PooledKeyEventB)pool.obtain();
        result.setFromKeyEvent(e);
        return result;
    }
    
    /**
     * Obtain a pooled instance filled from a DirectX input event.
     *
     * @param e Input event to convert to a key event.
     * @return A pooled PooledKeyEventB instance.
     */
    public static PooledKeyEventB obtain(DxInputEvent e) {
        PooledKeyEventB result = (PooledKeyEventB)pool.obtain();
        result.setFromDxEvent(e);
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
            case 1: key = 45; break;
            case 2: key = 30; break;
            case 3: key = 121; break;
            default: key = 99; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
