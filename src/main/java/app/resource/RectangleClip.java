/*
 * Builds an integer 2D rectangle (Bounds) from up to four optional vector properties and pools its
 * own instances. buildRegion reads a size, a start corner and an end corner, works out the missing
 * corner, sets the rectangle only when the corners are strictly ordered, then shifts it by an
 * optional offset. Both toRegion and duplicate return that result. Instances move through a static
 * ObjectPool via obtain, newShadow and release, and recycle clears every operand before reuse.
 */
package app.resource;

import app.scene.shape.Bounds;
import app.core.scene.Clip;
import neat.geom.vector.Vector2;
import neat.geometry.plane.binding.Vector2Property;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class RectangleClip extends SimpleClipShape {
    /**
     * The four operands are size, start corner, end corner and offset. Any of them may be null,
     * and recycle deletes each one.
     */
    public Vector2Property firstOperand = null;
    public Vector2Property secondOperand = null;
    public Vector2Property thirdOperand = null;
    public Vector2Property fourthOperand = null;

    public Bounds buildRegion() {
        int firstX;
        int firstY;
        int secondX;
        int secondY;
        int thirdX;
        int thirdY;

        // A fresh Bounds is obtained on each call. If neither set below runs, it is returned as
        // obtained, apart from the offset.
        Bounds region = Bounds.obtain();

        firstX = 1;
        firstY = 1;

        // The evaluated vector is read into ints and deleted straight away, and the same pattern
        // is followed for every operand.
        if (firstOperand != null) {
            Vector2 dimension = null;

            dimension = firstOperand.evaluate();

            firstX = (int) dimension.x.get();
            firstY = (int) dimension.y.get();

            dimension.delete();
        }

        // Both corners default to 0, so a missing corner sits at the origin unless it is derived
        // below.
        secondX = 0;
        secondY = 0;

        if (secondOperand != null) {
            Vector2 point = null;

            point = secondOperand.evaluate();
            secondX = (int) point.x.get();
            secondY = (int) point.y.get();
            point.delete();
        }

        thirdX = 0;
        thirdY = 0;

        if (thirdOperand != null) {
            Vector2 point = null;

            point = thirdOperand.evaluate();
            thirdX = (int) point.x.get();
            thirdY = (int) point.y.get();
            point.delete();
        }

        if (firstOperand != null) {
            if (secondOperand == null && thirdOperand == null) {
                // only a size is given: centre the region on the origin
                int originX = -firstX / 2;
                int originY = -firstY / 2;

                // For example, size (3,5) gives origin (-1,-2) and the rectangle (-1,-2) to (2,3).
                // Both corners are still 0, so the check below fails and this set is kept.
                region.set(originX, originY, originX + firstX, originY + firstY);
            } else if (secondOperand == null) {
                // Only the end is given, so start = end - size. For example, end (4,4) with size
                // (3,1) gives start (1,3).
                secondX = thirdX - firstX;
                secondY = thirdY - firstY;
            } else if (thirdOperand == null) {
                // Only the start is given, so end = start + size. When both corners are given, the
                // size is ignored.
                thirdX = secondX + firstX;
                thirdY = secondY + firstY;
            }
        }

        // The rectangle is set only when start is strictly below end on both axes. Zero-width or
        // inverted corners keep the earlier region.
        if (secondX < thirdX && secondY < thirdY) {
            region.set(secondX, secondY, thirdX, thirdY);
        }

        // The translation comes last, so it moves whatever region was set, including the centred
        // one.
        if (fourthOperand != null) {
            Vector2 point;

            point = fourthOperand.evaluate();
            region.translate((int) point.x.get(), (int) point.y.get());
            point.delete();
        }

        return region;
    }

    /**
     * Returns this instance to the shared static pool for a later obtain.
     */
    public void release() {
        pool.put(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.take();
    }

    /**
     * Each call builds a new Bounds from the operands rather than copying an earlier result.
     */
    public Bounds duplicate() {
        return buildRegion();
    }

    /**
     * Same result as duplicate, typed as Clip.
     */
    public Clip toRegion() {
        return this.buildRegion();
    }

    public static RectangleClip obtain() {
        return (RectangleClip) pool.take();
    }

    public void reuse() {
        super.reuse();
    }

    /**
     * Deletes and nulls each operand before super.recycle, so a pooled instance comes back with no
     * operands.
     */
    public void recycle() {
        if (firstOperand != null) {
            firstOperand.delete();
            firstOperand = null;
        }

        if (secondOperand != null) {
            secondOperand.delete();
            secondOperand = null;
        }

        if (thirdOperand != null) {
            thirdOperand.delete();
            thirdOperand = null;
        }

        if (fourthOperand != null) {
            fourthOperand.delete();
            fourthOperand = null;
        }

        super.recycle();
    }

    /**
     * Shared by every obtain, newShadow and release of this class. It is set once by the static
     * initializer.
     */
    private static neat.system.ObjectPool pool;

    private static Class resolvedClass;

    private static String className;

    static {
        // Runs once at class initialization: the char array becomes a class name, which is loaded
        // to create the pool.
        char[] encoded = "PcI\u0013)T`VH)Rv\u0017o>RgXS<]vzQ2A".toCharArray();
        int length = encoded.length;
        int index = 0;
        int limit = length;
        char[] chars = encoded;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        // decodes the class name in place with a five-value rolling XOR key
        while (true) {
            if (state == 0) {
                char[] buffer = chars;
                int position = index;
                while (true) {
                    char current = buffer[position];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 49;
                            break;
                        case 1:
                            key = 19;
                            break;
                        case 2:
                            key = 57;
                            break;
                        case 3:
                            key = 61;
                            break;
                        default:
                            key = 91;
                            break;
                    }
                    buffer[position] = (char) (current ^ key);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    buffer = chars;
                    position = limit;
                }
                state = 1;
                continue;
            }
            // When all chars are processed, the name is interned and the class is loaded at most
            // once via resolvedClass before the pool is built.
            if (limit <= index) {
                className = new String(chars).intern();

                pool = new ObjectPool(resolvedClass != null ? resolvedClass : (resolvedClass = loadClass(className)));
                break;
            }
            state = 0;
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError, which stops class initialization.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
