package neat.system.input;

import java.awt.event.KeyEvent;

import neat.system.ObjectPool;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * A pooled key event.
 */
public class PooledKeyEvent extends KeyInputState {
    private static ObjectPool pool;
    private static Class poolClass;
    private static String poolClassName;

    static {
        poolClassName = decode("~P/\u0016`cL=\u0016+}\u001B'\u000C>eA`2!\u007FY+\u0006\u0005uL\u000B\u0014+~A");
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
    
    /**
     * Obtain a pooled instance filled from an AWT key event.
     *
     * @return A pooled PooledKeyEvent instance.
     */
    public static PooledKeyEvent obtain(KeyEvent e) {
        PooledKeyEvent result = (PooledKeyEvent)pool.obtain();
        result.setFromKeyEvent(e);
        return result;
    }
    
    /**
     * Obtain a pooled instance filled from a DirectX input event.
     *
     * @param e Input event to convert to a key event.
     * @return A pooled PooledKeyEvent instance.
     */
    public static PooledKeyEvent obtain(DxInputEvent e) {
        PooledKeyEvent result = (PooledKeyEvent)pool.obtain();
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
            case 0: key = 16; break;
            case 1: key = 53; break;
            case 2: key = 78; break;
            case 3: key = 98; break;
            default: key = 78; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
