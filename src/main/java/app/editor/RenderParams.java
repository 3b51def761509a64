package app.editor;

import app.scene.Animation;
import neat.graphics.base.Paint;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;

/**
 * Pooled set of render parameters.
 */
public class RenderParams implements Poolable {
    private static ObjectPool pool;

    public int index;
    public ByteSource label = null;
    public ByteSource hint = null;
    public Handle icon = null;
    public ByteSource bounds = null;
    public ByteSource border = null;
    public Handle shadow = null;
    public Handle outline = null;
    public boolean dirty;
    public int anchorX;
    public int anchorY;
    public ByteSource cursor = null;
    public int flags;
    public Animation startAnim = null;
    public Animation endAnim = null;
    public boolean flipX;
    public boolean flipY;
    public boolean locked;
    public int phase;
    public int widthMode;
    public int heightMode;
    public int order;
    public Handle transform = null;
    public Paint paint = null;
    public ByteSource shader = null;

    /**
     * Class handed to the pool, loaded by its encoded name.
     */
    private static Class pooledClass;
    private static String className;

    static {
        char[] chars = "GN\n[.BW\u000E\u001A9\u0008l\u001F\u001B/CL*\u00149GS\u0009".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 117;
                    break;
                default:
                    mask = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < length);
        className = new String(chars).intern();
        pool = new ObjectPool(pooledClass != null ? pooledClass : (pooledClass = findClass(className)));
    }

    public static RenderParams obtain() {
        return (RenderParams) pool.take();
    }

    /**
     * Releases the render parameters back into the pool.
     */
    public void delete() {
        pool.give(this);
    }

    /**
     * Resets render parameter values for reuse.
     */
    public void reuse() {
        index = 0;
        anchorX = NativeWidget.STATE_NONE;
        anchorY = NativeWidget.STATE_NONE;
        flags = 0;
        flipX = false;
        flipY = false;
        dirty = false;
        paint = Paint.create();
        locked = false;
        phase = 0;
        widthMode = 1;
        heightMode = 1;
        order = -1;
    }

    /**
     * Releases all allocated resources held by render parameters.
     */
    public void recycle() {
        if (label != null) {
            label.delete();
            label = null;
        }
        if (hint != null) {
            hint.delete();
            hint = null;
        }
        if (icon != null) {
            icon.delete();
            icon = null;
        }
        if (border != null) {
            border.delete();
            border = null;
        }
        if (shadow != null) {
            shadow.delete();
            shadow = null;
        }
        if (bounds != null) {
            bounds.delete();
            bounds = null;
        }
        if (outline != null) {
            outline.delete();
            outline = null;
        }
        if (cursor != null) {
            cursor.delete();
            cursor = null;
        }
        if (startAnim != null) {
            startAnim.delete();
            startAnim = null;
        }
        if (endAnim != null) {
            endAnim.delete();
            endAnim = null;
        }
        if (transform != null) {
            transform.delete();
            transform = null;
        }
        paint.delete();
        paint = null;
        if (shader != null) {
            shader.delete();
            shader = null;
        }
    }

    static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
