package app.resource;

import app.core.scene.Clip;
import app.core.scene.Prism;
import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;
import neat.geometry.space.binding.Vector3Expression;
import neat.geometry.space.binding.Vector3Expression;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PrismClip extends TransformedClip {
    public Vector3Expression firstOperand = null;
    public Vector3Expression secondOperand = null;
    public Vector3Expression thirdOperand = null;
    public Vector3Expression fourthOperand = null;
    public Vector3Expression fifthOperand = null;

    public Prism buildPrism() {
        Prism prism;

        prism = Prism.obtain();
        Vector3 origin = null;

        if (firstOperand != null) {
            origin = firstOperand.evaluate();
        }

        Vector3 size = null;

        if (secondOperand != null) {
            size = secondOperand.evaluate();
        }

        Vector3 p1 = null;

        if (thirdOperand != null) {
            p1 = thirdOperand.evaluate();
        }

        Vector3 p2 = null;

        if (fourthOperand != null) {
            p2 = fourthOperand.evaluate();
        }

        Vector3 offset = null;

        if (fifthOperand != null) {
            offset = fifthOperand.evaluate();
        }

        if (origin == null) {
            if (p1 != null) {
                origin = p1.copy();
            } else if (p2 != null) {
                origin = p2.copy();
            } else {
                origin = Vector3.obtain();
            }
        }

        prism.setOrigin(origin);

        if (size == null) {
            size = Vector3.obtain();
            size.x.set(1L);
            size.y.set(1L);
            size.z.set(1L);
        }

        if (p1 == null && p2 == null) {
            prism.setSize(size);
        } else {
            // derive the missing corner from the other corner and the size
            if (p1 == null) {
                p1 = p2.copy();
                p1.subtract(size);
            } else if (p2 == null) {
                p2 = p1.copy();
                p2.add(size);
            }
            size.delete();
            size = null;
        }

        if (p1 != null && p2 != null) {
            prism.setCorners(p1, p2);
        }

        if (offset != null) {
            // shift both corners by the offset
            prism.start.add(offset);
            prism.end.add(offset);
            prism.update();
        }

        if (origin != null) {
            origin.delete();
        }

        if (size != null) {
            size.delete();
        }

        if (p1 != null) {
            p1.delete();
        }

        if (p2 != null) {
            p2.delete();
        }

        if (offset != null) {
            offset.delete();
        }

        return prism;
    }

    public void release() {
        pool.put(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.take();
    }

    public Clip toRegion() {
        return buildPrism();
    }

    public static PrismClip obtain() {
        return (PrismClip) pool.take();
    }

    public void reuse() {
        super.reuse();
    }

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

        if (fifthOperand != null) {
            fifthOperand.delete();
            fifthOperand = null;
        }

        super.recycle();
    }

    private static neat.system.ObjectPool pool;

    private static Class resolvedClass;

    private static String className;

    static {
        char[] encoded = "\"\u0006KsH&\u0005T(H \u0013\u0015\rH*\u0005V\u001EV*\u0006".toCharArray();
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
                            key = 67;
                            break;
                        case 1:
                            key = 118;
                            break;
                        case 2:
                            key = 59;
                            break;
                        case 3:
                            key = 93;
                            break;
                        default:
                            key = 58;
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
            if (limit <= index) {
                className = new String(chars).intern();

                pool = new ObjectPool(resolvedClass != null ? resolvedClass : (resolvedClass = loadClass(className)));
                break;
            }
            state = 0;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
