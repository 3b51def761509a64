package app.resource;

import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import app.core.scene.Clip;
import neat.geom.vector.Vector2;
import neat.geom.vector.Vector2;
import neat.geometry.plane.binding.Vector2Property;
import neat.geometry.plane.binding.Vector2Property;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PathClip extends SimpleClipShape {
    public Vector2Property firstOperand = null;
    public Vector2Property secondOperand = null;
    public Vector2Property thirdOperand = null;
    public Vector2Property fourthOperand = null;

    public Bounds getRegion() {
        Canvas path = buildPath();
        Bounds bounds = path.bounds();
        path.delete();

        return bounds;
    }

    public Canvas buildPath() {
        Canvas path;

        path = Canvas.obtain();
        Vector2 origin = null;

        if (firstOperand != null) {
            origin = firstOperand.evaluate();
        }

        Vector2 size = null;

        if (secondOperand != null) {
            size = secondOperand.evaluate();
        }

        Vector2 p1 = null;

        if (thirdOperand != null) {
            p1 = thirdOperand.evaluate();
        }

        Vector2 p2 = null;

        if (fourthOperand != null) {
            p2 = fourthOperand.evaluate();
        }

        if (origin == null) {
            if (p1 != null) {
                origin = p1.copy();
            } else if (p2 != null) {
                origin = p2.copy();
            } else {
                origin = Vector2.obtain();
            }
        }

        path.setOrigin(origin);

        if (size == null) {
            size = Vector2.obtain();
            size.x.set(1L);
            size.y.set(1L);
        }

        if (p1 == null && p2 == null) {
            path.setSize(size);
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
            path.setCorners(p1, p2);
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

        return path;
    }

    public void release() {
        pool.put(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.take();
    }

    public Clip toRegion() {
        return buildPath();
    }

    public static PathClip obtain() {
        return (PathClip) pool.take();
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

        super.recycle();
    }

    private static neat.system.ObjectPool pool;

    private static Class resolvedClass;

    private static String className;

    static {
        char[] encoded = "V|\u001BaXR\u007F\u0004:XTiE\u001FKCd(#CG".toCharArray();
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
                            key = 55;
                            break;
                        case 1:
                            key = 12;
                            break;
                        case 2:
                            key = 107;
                            break;
                        case 3:
                            key = 79;
                            break;
                        default:
                            key = 42;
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
