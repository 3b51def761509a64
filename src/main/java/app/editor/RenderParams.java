package app.editor;

import app.scene.Animation;
import neat.geom.linear.Vector3;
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
    public ByteSource tagValue = null;
    public Handle sourceRef = null;
    public ByteSource key = null;
    public ByteSource frame = null;
    public Handle sceneRef = null;
    public Handle shapeRef = null;
    public boolean hasOffset;
    public int group;
    public int slot;
    public ByteSource link = null;
    public int frameIndex;
    public Animation image = null;
    public Animation outline = null;
    public boolean centered;
    public boolean rotatable;
    public boolean prepared;
    public int offsetAngle;
    public int offsetScaleX;
    public int offsetScaleY;
    public int depth;
    public Handle ref = null;
    public Vector3 step = null;
    public ByteSource fullKey = null;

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
        group = NativeWidget.STATE_NONE;
        slot = NativeWidget.STATE_NONE;
        frameIndex = 0;
        centered = false;
        rotatable = false;
        hasOffset = false;
        step = Vector3.create();
        prepared = false;
        offsetAngle = 0;
        offsetScaleX = 1;
        offsetScaleY = 1;
        depth = -1;
    }

    /**
     * Releases all allocated resources held by render parameters.
     */
    public void recycle() {
        if (label != null) {
            label.delete();
            label = null;
        }
        if (tagValue != null) {
            tagValue.delete();
            tagValue = null;
        }
        if (sourceRef != null) {
            sourceRef.delete();
            sourceRef = null;
        }
        if (frame != null) {
            frame.delete();
            frame = null;
        }
        if (sceneRef != null) {
            sceneRef.delete();
            sceneRef = null;
        }
        if (key != null) {
            key.delete();
            key = null;
        }
        if (shapeRef != null) {
            shapeRef.delete();
            shapeRef = null;
        }
        if (link != null) {
            link.delete();
            link = null;
        }
        if (image != null) {
            image.delete();
            image = null;
        }
        if (outline != null) {
            outline.delete();
            outline = null;
        }
        if (ref != null) {
            ref.delete();
            ref = null;
        }
        step.delete();
        step = null;
        if (fullKey != null) {
            fullKey.delete();
            fullKey = null;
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
