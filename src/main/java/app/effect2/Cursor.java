package app.effect2;

public class Cursor implements neat.system.Poolable
{
    public char kind;
    public int index;
    private static neat.system.ObjectPool pool;
    private static Class classRef;
    private static String className;

    public boolean isCleared() {
        return kind == 'x' && index < 0;
    }

    public boolean isValid()
    {
        return index >= 0;
    }

    public boolean isOccupied() {
        return kind != 'x';
    }

    public boolean hasKind() {
        return isOccupied();
    }

    /** @return true for a placement of a kind (not a kind index of its own) */
    public boolean isGeneric() {
        return isOccupied();
    }

    public boolean isOpen() {
        return isValid();
    }

    public boolean isEmpty() {
        return isCleared();
    }

    public boolean isFilled() {
        return isOccupied();
    }

    public Cursor copy()
    {
        Cursor s = obtain();
        s.index = index;
        s.kind = kind;
        return s;
    }

    public void clear() {
        kind = 'x';
        index = -1;
    }

    public void set(int index, char kind) {
        this.index = index;
        this.kind = kind;
    }

    public void assign(Cursor other)
    {
        this.index = other.index;
        this.kind = other.kind;
    }

    public static Cursor obtain() { return (Cursor) pool.obtain(); }

    public void delete() { pool.release(this); }

    public void reuse() {
        kind = 'x';
        index = -1;
    }

    public void recycle() {}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        char[] c = "p&2_Iw0'\u0012X#x\u0001\u0004^b90".toCharArray();
        int i = 0;
        do {
            switch (i % 5) {
                case 0:
                    c[i] ^= 17;
                    break;
                case 1:
                    c[i] ^= 86;
                    break;
                case 2:
                    c[i] ^= 66;
                    break;
                case 3:
                    c[i] ^= 113;
                    break;
                default:
                    c[i] ^= 44;
                    break;
            }
            i++;
        } while (i < c.length);
        className = new String(c).intern();
        pool = new neat.system.ObjectPool(classRef != null ? classRef : (classRef = loadClass(className)));
    }
}
