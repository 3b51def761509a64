package app.resource;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PrismClipPool extends ClipShapePool {
    public static transient PrismClip _default;

    public void release() {
        pool.put(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.take();
    }

    public static PrismClipPool obtain() {
        return (PrismClipPool) pool.take();
    }

    private static neat.system.ObjectPool pool;

    private static Class resolvedClass;

    private static String className;

    static {
        char[] encoded = "It\u007FowMw`4wKa!\u0011wAwb\u0002iAt_.jD".toCharArray();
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
                            key = 40;
                            break;
                        case 1:
                            key = 4;
                            break;
                        case 2:
                            key = 15;
                            break;
                        case 3:
                            key = 65;
                            break;
                        default:
                            key = 5;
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
