package app.pool;

import app.editor.Actor;
import app.editor.CheckBox;
import app.editor.NativeWidget;
import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.shape.ref.GeomRef;
import neat.system.ObjectPool;

public class PooledPath2 extends BaseShape
{

    private static Class poolClass;
    private static String poolClassName;
    private static ObjectPool pool;
    public boolean closed;
    public Handle pathRef;
    public ByteSource startRef;
    public ByteSource endRef;
    public RectangleClip clipRef2;
    public GeomRef maskRef2;
    public ByteSource transformRef2;

    public PooledPath2() {
        pathRef = null;
        startRef = null;
        endRef = null;
        clipRef2 = null;
        maskRef2 = null;
        transformRef2 = null;
    }

    @Override
    public NativeWidget build(Actor owner) {
        return CheckBox.obtain(owner);
    }

    @Override
    public void release() {
        pool.release(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.obtain();
    }

    public static PooledPath2 obtain() {
        return (PooledPath2) pool.obtain();
    }

    @Override
    public void reuse() {
        super.reuse();
        closed = false;
    }

    @Override
    public void recycle() {
        if (pathRef != null) {
            pathRef.delete();
            pathRef = null;
        }
        if (startRef != null) {
            startRef.delete();
            startRef = null;
        }
        if (endRef != null) {
            endRef.delete();
            endRef = null;
        }
        if (clipRef2 != null) {
            clipRef2.delete();
            clipRef2 = null;
        }
        if (maskRef2 != null) {
            maskRef2.delete();
            maskRef2 = null;
        }
        if (transformRef2 != null) {
            transformRef2.delete();
            transformRef2 = null;
        }
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // XOR-decodes the pooled class name, one key per index mod 5
        char[] chars = "f03H\u0018h//H8h//\u0003\u000CW!7\u000EZ".toCharArray();
        int i = 0;
        int size = chars.length;
        boolean decode = size <= 1;
        while (true) {
            if (decode) {
                int k = i;
                while (true) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 0x7;
                            break;
                        case 1:
                            key = 0x40;
                            break;
                        case 2:
                            key = 0x43;
                            break;
                        case 3:
                            key = 0x66;
                            break;
                        default:
                            key = 0x68;
                    }
                    chars[k] = (char) (chars[k] ^ key);
                    ++i;
                    if (size != 0) {
                        break;
                    }
                    k = size;
                }
                decode = false;
                continue;
            }
            if (size <= i) {
                break;
            }
            decode = true;
        }

        String string = new String(chars).intern();
        int n = size;
        poolClassName = string;
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
