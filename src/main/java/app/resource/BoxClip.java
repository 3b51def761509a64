/*
 * Builds an integer 3D box (a Prism) from up to four optional vector expressions and pools its own
 * instances. buildRegion reads a size, a start corner and an end corner, works out whichever
 * corner is missing, sets the box only when the corners are strictly ordered, then shifts it by an
 * optional offset. toRegion returns this result as a Clip. Instances come from and go back to a
 * static ObjectPool through obtain, newShadow and release, and recycle clears every operand so a
 * pooled instance starts empty.
 */
package app.resource;

import app.core.scene.Clip;
import app.core.scene.Prism;
import neat.geom.linear.Vector3;
import neat.geometry.space.binding.Vector3Expression;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class BoxClip extends TransformedClip {
    /**
     * The four operands are size, start corner, end corner and offset, in that order. Any of them
     * may be null, and recycle deletes each one.
     */
    public Vector3Expression firstOperand = null;
    public Vector3Expression secondOperand = null;
    public Vector3Expression thirdOperand = null;
    public Vector3Expression fourthOperand = null;

    public Prism buildRegion() {
        Vector3 dimension;
        Vector3 point;
        int firstX;
        int firstY;
        int firstZ;
        int secondX;
        int secondY;
        int secondZ;
        int thirdX;
        int thirdY;
        int thirdZ;

        // A fresh Prism is obtained on each call. If neither set below runs, it is returned as
        // obtained, moved only by the offset.
        Prism region = Prism.obtain();

        firstX = 1;
        firstY = 1;
        firstZ = 1;

        if (firstOperand != null) {
            dimension = null;

            dimension = firstOperand.evaluate();

            // Each evaluated vector is read into ints and deleted at once, so only the ints
            // outlive this block.
            firstX = (int) dimension.x.get();
            firstY = (int) dimension.y.get();
            firstZ = (int) dimension.z.get();
            dimension.delete();
        }

        // Both corners default to 0, so a missing corner sits at the origin unless it is derived
        // below.
        secondX = 0;
        secondY = 0;
        secondZ = 0;

        if (secondOperand != null) {
            point = null;

            point = secondOperand.evaluate();
            secondX = (int) point.x.get();
            secondY = (int) point.y.get();
            secondZ = (int) point.z.get();
            point.delete();
        }

        thirdX = 0;
        thirdY = 0;
        thirdZ = 0;

        if (thirdOperand != null) {
            point = null;

            point = thirdOperand.evaluate();
            thirdX = (int) point.x.get();
            thirdY = (int) point.y.get();
            thirdZ = (int) point.z.get();
            point.delete();
        }

        if (firstOperand != null) {
            if (secondOperand == null && thirdOperand == null) {
                // only a size is given: centre the region on the origin
                int originX = -firstX / 2;
                int originY = -firstY / 2;
                int originZ = -firstZ / 2;

                // Integer division truncates toward zero: size 5 gives -2 to 3 and size 4 gives -2
                // to 2. Both corners are still 0 here, so the ordered-corner check below fails and
                // this set stands.
                region.set(originX, originY, originZ, originX + firstX, originY + firstY, originZ + firstZ);
            } else if (secondOperand == null) {
                // Only the end is given, so start = end - size. For example, end (5,5,5) with size
                // (2,3,4) gives start (3,2,1).
                secondX = thirdX - firstX;
                secondY = thirdY - firstY;
                secondZ = thirdZ - firstZ;
            } else if (thirdOperand == null) {
                // Only the start is given, so end = start + size. For example, start (1,2,3) with
                // size (4,4,4) gives end (5,6,7). When both corners are given, the size is
                // ignored.
                thirdX = secondX + firstX;
                thirdY = secondY + firstY;
                thirdZ = secondZ + firstZ;
            }
        }

        // The box is set only when start is strictly below end on every axis. Equal or inverted
        // corners leave the region as it was.
        if (secondX < thirdX && secondY < thirdY && secondZ < thirdZ) {
            region.set(secondX, secondY, secondZ, thirdX, thirdY, thirdZ);
        }

        // The offset is applied last, so it shifts whichever region was set, the centred one
        // included.
        if (fourthOperand != null) {
            point = fourthOperand.evaluate();
            region.translate((int) point.x.get(), (int) point.y.get(), (int) point.z.get());
            point.delete();
        }

        return region;
    }

    /**
     * Puts this instance back into the shared static pool, where a later obtain can hand it out
     * again.
     */
    public void release() {
        pool.put(this);
    }

    /**
     * Takes an instance from the same pool that obtain uses, typed as Shadow.
     */
    public static Shadow newShadow() {
        return (Shadow) pool.take();
    }

    /**
     * Builds a new Prism from the current operands on every call, so repeated calls return
     * separate objects.
     */
    public Clip toRegion() {
        return this.buildRegion();
    }

    public static BoxClip obtain() {
        return (BoxClip) pool.take();
    }

    public void reuse() {
        super.reuse();
    }

    /**
     * Deletes and nulls each operand before super.recycle, so an instance handed out again starts
     * with no operands.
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
        // Runs once at class initialization: the char array is turned into a class name, which is
        // then loaded and used to create the pool.
        char[] encoded = "'k\"7Y#h=lY%~|[D>X>p[".toCharArray();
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
                            key = 70;
                            break;
                        case 1:
                            key = 27;
                            break;
                        case 2:
                            key = 82;
                            break;
                        case 3:
                            key = 25;
                            break;
                        default:
                            key = 43;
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
            // Once every char has been processed, the name is interned, the class is loaded at
            // most once through resolvedClass, and the pool is created.
            if (limit <= index) {
                className = new String(chars).intern();

                pool = new ObjectPool(resolvedClass != null ? resolvedClass : (resolvedClass = loadClass(className)));
                break;
            }
            state = 0;
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure here stops class
     * initialization.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
