/*
 * Drives slot 1 in repeating bursts on top of TimedAction's eased output: after a wait, it runs a
 * set number of 500 ms cosine cycles scaled by offTime, then waits again. onStop adds the slots,
 * resets the base easing state through initialize and then reads the configured values in
 * setupTimers. Each onUpdate runs the base easing before tickCycle, and the two write to different
 * slots. Instances come from a static pool built on a class loaded at runtime; registerEffect
 * registers that pool and onRelease returns instances to it.
 */
package app.effect;

import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.system.ObjectPool;

/**
 * Timed action that also drives slot 1 with repeating cosine bursts.
 */
public class PulseTimer extends TimedAction {

    private static Class loadedClass;

    /**
     * Declared above factory on purpose, because static fields initialize in source order and
     * factory's initializer needs className already set.
     */
    private static String className = xorToString(xorChars("+Sl&A,EykPdsidW/wueA8"));

    public static final ByteSource keyRegister = ByteSource.fromString(xorToString(xorChars(":Vp{A>JqmV")));
    public static final ByteSource keyStart = ByteSource.fromString(xorToString(xorChars("9W}zP")));
    public static final ByteSource keyStop = ByteSource.fromString(xorToString(xorChars("9Wsx")));
    public static final ByteSource keyInterval = ByteSource.fromString(xorToString(xorChars("#MhmV<Bp")));
    public static final ByteSource keyRamp = ByteSource.fromString(xorToString(xorChars("8Bqx")));
    public static final ByteSource keyPeriod = ByteSource.fromString(xorToString(xorChars(":FnaK.")));
    public static final ByteSource keyDelay = ByteSource.fromString(xorToString(xorChars(".Fpi]")));
    public static final ByteSource keyCycle = ByteSource.fromString(xorToString(xorChars(")Z\u007FdA")));
    public static final ByteSource keyDuration = ByteSource.fromString(xorToString(xorChars(".VniP#Lr")));

    private static final int cycleLength = 500;

    private static ObjectPool factory = new ObjectPool(loadedClass != null ? loadedClass : (loadedClass = loadClass(className)));

    private boolean inCycle; // true while a burst is running
    private int timeLeft; // ms into the current cycle, or ms until the next burst
    private int cyclesLeft; // cycles remaining in the burst
    /**
     * Amplitude for slot 1, read from keyDelay with a default of 5.
     */
    private int offTime; // multiplier applied to slot 1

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
        addAt(0, PulseTimer.keyStart);
        addAt(1, PulseTimer.keyStop);
        addAt(2, PulseTimer.keyInterval);
        initialize();
        setupTimers();
    }

    /**
     * update2 writes the eased output to slot 2 (getVariant), and tickCycle writes only slot 1.
     */
    protected void onUpdate(int dt) {
        update2(dt);
        tickCycle(dt);
    }

    private void setupTimers() {
        clearTimers();
        inCycle = false;
        // The default of -1 makes tickCycle return at once, so no burst runs unless keyDuration is
        // configured.
        timeLeft = resolveInt(keyDuration, -1);
        cyclesLeft = 0;
        offTime = resolveInt(keyDelay, 5);
        Fixed f = Fixed.obtain();
        // Parks slot 1 at -offTime (-5 by default), the same value a cycle produces at time 0.
        f.set(-1L).scale((long) offTime);
        setSlotPos(1, f);
        f.delete();
    }

    private void clearTimers() {
    }

    protected final void tickCycle(int dt) {
        if (timeLeft < 0) {
            return;
        }
        if (inCycle) {
            this.timeLeft += dt;
            // Leftover time carries into the next cycle: 450 plus dt 100 gives 50 with one cycle
            // fewer. After the last cycle timeLeft is forced to 0, so slot 1 ends on -offTime.
            if (this.timeLeft >= 500) {
                this.timeLeft -= 500;
                --this.cyclesLeft;
                if (this.cyclesLeft <= 0) {
                    this.cyclesLeft = 0;
                    this.timeLeft = 0;
                }
            }
            // Slot 1 gets -cos(PI*t/500)*offTime: t=0 gives -5, t=250 gives 0, and t near 500
            // approaches +5.
            Fixed f = Fixed.obtain();
            f.set((long) this.timeLeft).divide(500L);
            f.multiply(Fixed.PI);
            f.cos().negate();
            f.scale((long) offTime);
            setSlotPos(1, f);
            f.delete();
            if (this.cyclesLeft <= 0) {
                inCycle = false;
                // Unlike setupTimers, this reread of keyDuration defaults to 3000 ms between
                // bursts.
                timeLeft = resolveInt(keyDuration, 3000);
            }
        } else {
            this.timeLeft -= dt;
            if (this.timeLeft <= 0) {
                inCycle = true;
                this.timeLeft = 0;
                // If keyCycle resolves to 0 or less, the burst ends on the next tick after writing
                // slot 1 once.
                this.cyclesLeft = resolveInt(keyCycle, 3);
            }
        }
    }

    protected int getVariant() {
        return 2;
    }

    /**
     * update2 copies the current output into the argument before calling this, so that output is
     * what resolveValue receives along with keyRamp.
     */
    protected void applyOutput(Fixed reusableFixed) {
        reusableFixed.set(resolveValue(keyRamp, reusableFixed));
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
        clearTimers();
        super.recycle();
    }

    /**
     * Rethrows as NoClassDefFoundError, an unchecked Error, so the call can sit inside a static
     * field initializer.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Strings of two or more characters come back unchanged; a single character is also XORed with
     * 0x24 before xorToString applies the table.
     */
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
        chars[0] = (char) (chars[0] ^ 0x24);
        return chars;
    }

    private static String xorToString(char[] chars) {
        int[] keyTable = { 74, 35, 28, 8, 36 };
        int length = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyTable[i % 5]);
            i++;
        } while (i < length);
        return new String(chars).intern();
    }
}
