/*
 * Base for pooled nodes whose output alternates between waiting and easing. update2 counts down
 * getPeriod milliseconds, then asks applyOutput for a target and eases output from its old value
 * toward it, writing each step to slot getVariant and calling onOutput. initialize must run before
 * update2 does anything, and release returns the Fixed values.
 */
package app.effect;

import app.pool2.Node;
import neat.geom.Fixed;
import neat.geom.Point;

/**
 * Base timed action. Waits for a period, then eases its output from the
 * current value toward a new target and writes it to its slot.
 */
public abstract class TimedAction extends Node {

    private static final Fixed stepPrimary = Fixed.encode(2, 0, -3);
    /**
     * Both constants are built from the same arguments, so the blend in update2 reduces to
     * stepPrimary per millisecond.
     */
    private static final Fixed stepSecondary = Fixed.encode(2, 0, -3);

    private boolean active;
    private Fixed output = null;
    private int countdown;
    private Fixed rampStart = null;
    private Fixed rampEnd = null;
    private Fixed phase = null;
    private boolean ramping;

    public static boolean enabled;

    protected final void initialize() {
        // Releasing first keeps repeated calls from leaking Fixed values. With countdown at -1,
        // the first update2 starts a ramp at once.
        release();
        active = true;
        output = Fixed.obtain();
        ramping = false;
        countdown = -1;
        rampStart = Fixed.obtain();
        rampEnd = Fixed.obtain();
        phase = Fixed.obtain();
    }

    private void release() {
        if (!active) {
            return;
        }
        active = false;
        output.delete();
        output = null;
        rampStart.delete();
        rampStart = null;
        rampEnd.delete();
        rampEnd = null;
        phase.delete();
        phase = null;
    }

    protected final void update2(int deltaMs) {
        if (!active) {
            return;
        }
        prepareUpdate();
        if (ramping) {
            // advance the phase, then ease from rampStart toward rampEnd
            Fixed temp = Fixed.obtain();
            temp.set(TimedAction.stepSecondary).minus(TimedAction.stepPrimary).multiply(phase);
            temp.add(TimedAction.stepPrimary);
            temp.scale((long) deltaMs);
            phase.add(temp);
            // Clamps phase so that a large deltaMs cannot push output past rampEnd.
            if (phase.greaterThan(1L)) {
                phase.set(1L);
            }
            Fixed factor = Fixed.obtain();
            factor.copy(phase).ease();
            temp.setDifference(rampStart, rampEnd);
            temp.multiply(factor);
            temp.add(rampStart);
            output.copy(temp).normalize();
            temp.delete();
            factor.delete();
            if (phase.atLeast(1L)) {
                ramping = false;
                // After the ramp ends, the wait restarts from getPeriod.
                countdown = getPeriod();
            }
            setSlotPos(getVariant(), output);
            onOutput(output);
        } else {
            countdown -= deltaMs;
            if (countdown <= 0) {
                ramping = true;
                rampStart.copy(output);
                // rampEnd starts as a copy of the current value, so the base applyOutput gives a
                // ramp that changes nothing.
                rampEnd.copy(rampStart);
                applyOutput(rampEnd);
                phase.set(0L);
            }
        }
    }

    public Point getOutput() {
        return output;
    }

    /** Slot that receives the output; -1 by default. */
    protected int getVariant() {
        return -1;
    }

    protected void applyOutput(Fixed target) {
        target.copy(output);
    }

    protected int getPeriod() {
        return 1000;
    }

    protected void onOutput(Point output) {
    }

    public void reuse() {
        super.reuse();
        // Leaves the Fixed fields alone, so update2 stays idle until initialize runs again.
        active = false;
    }

    public void recycle() {
        release();
        super.recycle();
    }
}
