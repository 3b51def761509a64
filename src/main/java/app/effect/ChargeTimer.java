package app.effect;

import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;

/**
 * Timed action that also moves a position along a rotated segment in
 * repeating bursts and writes it to slot 1.
 */
public class ChargeTimer extends TimedAction {

    private static Class loadedClass;

    private static String className = xorToString(xorChars("q\u000C\u007FE\u001Fv\u001Aj\u0008\u000E>?g\n\u0008w\u0019[\u0002\u0017u\u000E"));

    public static final ByteSource keyRegister = ByteSource.fromString(xorToString(xorChars("s\u0014n\u0019\u001Du\u0008f\u0006\u001Fb")));
    public static final ByteSource keyStart = ByteSource.fromString(xorToString(xorChars("c\u0008n\u0019\u000E")));
    public static final ByteSource keyStop = ByteSource.fromString(xorToString(xorChars("c\u0008`\u001B")));
    public static final ByteSource keyInterval = ByteSource.fromString(xorToString(xorChars("y\u0012{\u000E\u0008f\u001Dc")));
    public static final ByteSource keyRamp = ByteSource.fromString(xorToString(xorChars("b\u001Db\u001B")));
    public static final ByteSource keyPeriod = ByteSource.fromString(xorToString(xorChars("`\u0019}\u0002\u0015t")));
    public static final ByteSource keyDelay = ByteSource.fromString(xorToString(xorChars("t\u0019c\n\u0003")));
    public static final ByteSource keyCycle = ByteSource.fromString(xorToString(xorChars("s\u0005l\u0007\u001F")));
    public static final ByteSource keyDuration = ByteSource.fromString(xorToString(xorChars("t\u0009}\n\u000Ey\u0013a")));
    public static final ByteSource keyFade = ByteSource.fromString(xorToString(xorChars("v\u001Dk\u000E")));
    public static final ByteSource keyLimit = ByteSource.fromString(xorToString(xorChars("|\u0015b\u0002\u000E")));

    private static final int cycleMillis = 1000;

    private static ObjectPool factory = new ObjectPool(loadedClass != null ? loadedClass : (loadedClass = loadClass(className)));

    private boolean inCycle; // true while a burst is running
    private int timeLeft; // ms into the current cycle, or ms until the next burst
    private int cyclesLeft; // cycles remaining in the burst
    private Fixed onNode = null;
    private Fixed offNode = null;
    private neat.geom.shape.Segment pulseNode = null;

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
        addAt(0, ChargeTimer.keyStart);
        addAt(1, ChargeTimer.keyStop);
        addAt(2, ChargeTimer.keyInterval);
        initialize();
        setupTimers();
    }

    protected void onUpdate(int dt) {
        update2(dt);
        tickCycle(dt);
    }

    private void setupTimers() {
        clearTimers();
        inCycle = false;
        timeLeft = resolveInt(keyLimit, -1);
        cyclesLeft = 0;
        onNode = Fixed.obtain();
        onNode.set(resolveValue(keyDelay, onNode));
        offNode = Fixed.obtain();
        offNode.set(resolveValue(keyCycle, offNode));
        pulseNode = neat.geom.shape.Segment.obtain();
        pulseNode.assign(resolveValue(keyDuration, pulseNode));
        // rotate the segment's ends by the initial vector
        Fixed f = Fixed.obtain();
        f.set(getVectorOne()).toRadians();
        neat.geom.transform.Rotation rotation = neat.geom.transform.Rotation.obtain();
        rotation.set(f);
        neat.geom.transform.PointPair pair = neat.geom.transform.PointPair.obtain();
        pair.set(pulseNode.start, pulseNode.end);
        pair.rotate(rotation);
        pulseNode.start.copy(pair.first);
        pulseNode.end.copy(pair.second);
        pair.delete();
        rotation.delete();
        f.delete();
        pulseNode.update();
        setTime(0);
    }

    private void clearTimers() {
        if (onNode != null) {
            onNode.delete();
            onNode = null;
        }
        if (offNode != null) {
            offNode.delete();
            offNode = null;
        }
        if (pulseNode != null) {
            pulseNode.delete();
            pulseNode = null;
        }
    }

    protected final void tickCycle(int dt) {
        if (timeLeft < 0) {
            return;
        }
        if (inCycle) {
            timeLeft += dt;
            if (timeLeft >= 1000) {
                timeLeft -= 1000;
                --cyclesLeft;
                if (cyclesLeft <= 0) {
                    cyclesLeft = 0;
                    timeLeft = 0;
                }
            }
            setTime(timeLeft);
            if (cyclesLeft <= 0) {
                inCycle = false;
                timeLeft = resolveInt(keyLimit, 3000);
            }
        } else {
            timeLeft -= dt;
            if (timeLeft <= 0) {
                inCycle = true;
                timeLeft = 0;
                cyclesLeft = resolveInt(keyFade, 3);
            }
        }
    }

    private void setTime(int currentTime) {
        Fixed f = Fixed.obtain();
        f.set((long) currentTime).divide(1000L);
        f.multiply(Fixed.PI);
        f.cos();
        Fixed g = Fixed.obtain();
        g.copy(offNode).subtract(onNode);
        g.multiply(f);
        g.add(onNode);
        neat.geom.shape.SegmentCursor linkReference = neat.geom.shape.SegmentCursor.obtain();
        linkReference.set(pulseNode);
        linkReference.set((Point) g);
        setSlotPos(1, linkReference);
        linkReference.delete();
        g.delete();
        f.delete();
    }

    protected int getVariant() {
        return 2;
    }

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

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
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
        chars[0] = (char) (chars[0] ^ 0x7a);
        return chars;
    }

    private static String xorToString(char[] chars) {
        int[] keyTable = { 16, 124, 15, 107, 122 };
        int length = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyTable[i % 5]);
            i++;
        } while (i < length);
        return new String(chars).intern();
    }
}
