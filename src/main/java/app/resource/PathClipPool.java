package app.resource;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

public class PathClipPool extends ClipShapePool {
    public static transient PathClip _default;

    public void release() {
        pool.put(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.take();
    }

    public static PathClipPool obtain() {
        return (PathClipPool) pool.take();
    }

    private static neat.system.ObjectPool pool;

    private static Class resolvedClass;

    private static String className;

    static {
        char[] encoded = "E\u0010b\u0008\u0006A\u0013}S\u0006G\u0005<v\u0015P\u0008QJ\u001DT0}I\u0018".toCharArray();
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
                            key = 36;
                            break;
                        case 1:
                            key = 96;
                            break;
                        case 2:
                            key = 18;
                            break;
                        case 3:
                            key = 38;
                            break;
                        default:
                            key = 116;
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
