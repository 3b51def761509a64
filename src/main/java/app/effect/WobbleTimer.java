package app.effect;

import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * Timed action that only picks a new target while its output stays
 * between -5 and 5; otherwise the target is zero.
 */
public class WobbleTimer extends TimedAction {

    private static Class loadedClass;

    private static String className = xorToString(xorChars("\u0004uu\u0010\u0015\u0003c`]\u0004KRj\\\u0012\u0009`QW\u001D\u0000w"));

    public static final ByteSource keyRegister = ByteSource.fromString(xorToString(xorChars("\u0012jg\\\u001C\u0000qlS\u0015\u0017")));
    public static final ByteSource keyStart = ByteSource.fromString(xorToString(xorChars("\u0016qdL\u0004")));
    public static final ByteSource keyStop = ByteSource.fromString(xorToString(xorChars("\u0016qjN")));
    public static final ByteSource keyInterval = ByteSource.fromString(xorToString(xorChars("\u000Ckq[\u0002\u0013di")));
    public static final ByteSource keyRamp = ByteSource.fromString(xorToString(xorChars("\u0017dhN")));
    public static final ByteSource keyPeriod = ByteSource.fromString(xorToString(xorChars("\u0015`wW\u001F\u0001")));

    private static ObjectPool factory = new ObjectPool(loadedClass != null ? loadedClass : (loadedClass = loadClass(className)));

    protected void onEnter() {
        group.setSize(1, 1);
        group.setVisible(true);
        group.setActive(true);
    }

    protected void onSized(int size) {
    }

    protected boolean canUpdate() {
        return true;
    }

    protected void onStart() {
    }

    protected void onStop() {
        appendParentMatrix();
        setAllFromFrame();
        Fixed f = Fixed.obtain();
        f.set(getVectorOne());
        f.multiply((long) group.getInt(Bootstrap.key, 0));
        setVectorOne(f);
        f.delete();
        addAt(0, WobbleTimer.keyStart);
        addAt(1, WobbleTimer.keyInterval);
        initialize();
    }

    protected void onUpdate(int dt) {
        update2(dt);
    }

    protected int getVariant() {
        return 1;
    }

    protected void applyOutput(Fixed reusableFixed) {
        Fixed f = Fixed.obtain();
        f.set(getOutput());
        if (f.greaterThan(-5L) && f.lessThan(5L)) {
            reusableFixed.set(resolveValue(keyRamp, reusableFixed));
        } else {
            reusableFixed.set(0L);
        }
        f.delete();
    }

    protected int getPeriod() {
        return resolveInt(keyPeriod, 1000);
    }

    public static void registerEffect() {
        register(keyRegister, factory);
    }

    protected void onRelease() {
        factory.release(this);
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        // a single character gets one extra mask
        chars[0] = (char) (chars[0] ^ 0x70);
        return chars;
    }

    private static String xorToString(char[] chars) {
        int[] keyTable = { 101, 5, 5, 62, 112 };
        int length = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyTable[i % 5]);
            i++;
        } while (i < length);
        return new String(chars).intern();
    }
}
