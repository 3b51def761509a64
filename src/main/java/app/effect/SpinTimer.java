package app.effect;

import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;

/**
 * Timed action that also steers slot 0 toward the output angle, ignoring
 * differences inside a dead zone.
 */
public class SpinTimer extends TimedAction {

    private static Class loadedClass;

    private static String className = xorToString(xorChars("\u0012F9-G\u0015P,`V]e9jL'_$fP"));

    public static final ByteSource keyRegister = ByteSource.fromString(xorToString(xorChars("\u0000F mV\u001A[,q")));
    public static final ByteSource keyAngle = ByteSource.fromString(xorToString(xorChars("\u0012X.oG")));
    public static final ByteSource keyStop = ByteSource.fromString(xorToString(xorChars("\u0000B&s")));
    public static final ByteSource keyInterval = ByteSource.fromString(xorToString(xorChars("\u001AX=fP\u0005W%")));
    public static final ByteSource keyRamp = ByteSource.fromString(xorToString(xorChars("\u0001W$s")));
    public static final ByteSource keyPeriod = ByteSource.fromString(xorToString(xorChars("\u0003S;jM\u0017")));
    public static final ByteSource keyLeft = ByteSource.fromString(xorToString(xorChars("\u001FS/w")));
    public static final ByteSource keyRight = ByteSource.fromString(xorToString(xorChars("\u0001_.kV")));
    public static final ByteSource keyDuration = ByteSource.fromString(xorToString(xorChars("\u0017C;bV\u001AY'")));

    private static ObjectPool factory = new ObjectPool(loadedClass != null ? loadedClass : (loadedClass = loadClass(className)));

    private Fixed angle = null;
    private Fixed velocity = null;
    private Fixed lowLimit = null;
    private Fixed highLimit = null;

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
        addAt(0, SpinTimer.keyStop);
        addAt(1, SpinTimer.keyInterval);
        initialize();
        setupTimers();
    }

    protected void onUpdate(int dt) {
        update2(dt);
        tickRotation(dt);
    }

    private void setupTimers() {
        clearTimers();
        angle = Fixed.obtain();
        velocity = Fixed.obtain();
        velocity.set(resolveValue(keyLeft, velocity));
        lowLimit = Fixed.obtain();
        lowLimit.set(resolveValue(keyRight, lowLimit));
        highLimit = Fixed.obtain();
        highLimit.set(resolveValue(keyDuration, highLimit));
    }

    private void clearTimers() {
        if (angle != null) {
            angle.delete();
            angle = null;
        }
        if (velocity != null) {
            velocity.delete();
            velocity = null;
        }
        if (lowLimit != null) {
            lowLimit.delete();
            lowLimit = null;
        }
        if (highLimit != null) {
            highLimit.delete();
            highLimit = null;
        }
    }

    protected final void tickRotation(int dt) {
        Fixed tmpFixed = Fixed.obtain();
        tmpFixed.set(getOutput()).normalize();
        if (tmpFixed.atLeast(180L)) {
            tmpFixed.minus(360L);
        }
        tmpFixed.multiply(velocity);
        tmpFixed.subtract(angle);
        // shrink the difference by lowLimit toward zero, keeping its sign
        if (tmpFixed.isNegative()) {
            tmpFixed.negate();
            if (tmpFixed.exceeds(lowLimit)) {
                tmpFixed.subtract(lowLimit);
            } else {
                tmpFixed.set(0L);
            }
            tmpFixed.negate();
        } else if (tmpFixed.exceeds(lowLimit)) {
            tmpFixed.subtract(lowLimit);
        } else {
            tmpFixed.set(0L);
        }
        tmpFixed.multiply(highLimit);
        angle.add(tmpFixed);
        setSlotPos(0, angle);
        tmpFixed.delete();
    }

    protected int getVariant() {
        return 1;
    }

    protected void applyOutput(Fixed reusableFixed) {
        reusableFixed.set(resolveValue(keyRamp, reusableFixed));
    }

    protected int getPeriod() {
        return resolveInt(keyPeriod, 1000);
    }

    protected void onOutput(Point output) {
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
        clearTimers();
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
        chars[0] = (char) (chars[0] ^ 0x22);
        return chars;
    }

    private static String xorToString(char[] chars) {
        int[] keyTable = { 115, 54, 73, 3, 34 };
        int length = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyTable[i % 5]);
            i++;
        } while (i < length);
        return new String(chars).intern();
    }
}
