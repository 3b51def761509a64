/*
 * A pooled tile action that moves its object forward along a heading ("lurking"), ramps its speed
 * toward random targets, and turns with an eased sweep when its path is blocked or a timer runs
 * out. onStart sets an optional mood and builds the pooled Fixed and Path helpers, onUpdate runs
 * update once per frame, and recycle deletes those helpers before the object goes back to the
 * pool. Within update, the local flags attack, cooldown and newAi collect the frame's events, and
 * they are applied only after movement and rotation have been processed. The same update also
 * drives a needle and a spin value onto a SteerableTarget layer's axes, and a pulse onto the
 * level.
 */
package app.effect;

import app.pool2.Context;
import app.scene.LayerBase;
import app.scene.SteerableTarget;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.motion.Path;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class PursuitScene extends TileAction {
    public static final ByteSource KEY = ByteSource.of(decodeString(decodeChars("YOI,Q@N")));
    public static final ByteSource MOOD = ByteSource.of(decodeString(decodeChars("DUT;")));
    public static final ByteSource TRACK = ByteSource.of(decodeString(decodeChars("]HZ<O")));
    public static final ByteSource TRACK_INDEX = ByteSource.of(decodeString(decodeChars("]HZ<O@T_:\\")));
    private static final Fixed BASE_SPEED = Fixed.of(5);
    private static final Fixed LURK_ACCEL = Fixed.raw(1, 0, -3);
    private static final Fixed LURK_SPEED_MAX = Fixed.raw(3, 0, -2);
    private static final Fixed TURN_RATE_ALT = Fixed.raw(3, 0, -4);
    private static final Fixed LURK_SPEED_MIN = Fixed.raw(4, 0, -3);
    private static final Fixed TURN_RATE_START = Fixed.raw(2, 0, -3);
    private static final Fixed TURN_RATE_END = Fixed.raw(3, 0, -4);
    /**
     * The distance to travel between probes of the path ahead. checkDistance counts down by
     * lurkSpeed times dt each lurking frame.
     */
    private static final long RECHECK_DISTANCE = 10L;
    private static final Fixed PULSE_RATE_MAX = Fixed.raw(2, 0, -2);
    private static final Fixed PULSE_RATE_MIN = Fixed.raw(3, 0, -3);
    private static final Fixed LEVEL_MAX = Fixed.raw(1, 0);
    private static final Fixed LEVEL_MIN = Fixed.raw(0, 5);
    // Object pool.
    private static ObjectPool pool = new ObjectPool(PursuitScene.class);
    public static final boolean DEBUG = false;
    private Path path = null;
    private boolean lurking;
    /**
     * A value of -1 means a new random wait is rolled at the end of update. A positive value
     * counts down and stops at 0, which marks the wait as expired.
     */
    private int lurkTimer;
    private Fixed lurkSpeed = null;
    private Fixed targetSpeed = null;
    private Fixed checkDistance = null;
    /**
     * While set, a new turn keeps the current turnDirection instead of rolling a random one.
     */
    private boolean blocked;
    // Rotation control.
    private Fixed angle = null;
    /**
     * Starts at -1 so that, unless angle happens to equal -1, the first update treats the angle as
     * changed and sets the heading.
     */
    private Fixed lastAngle = null;
    private Path heading = null;
    private boolean turning;
    private int turnTimer;
    private Fixed turnFrom = null;
    private Fixed turnTo = null;
    /**
     * Runs from 0 to 1 over a turn and is clamped at 1.
     */
    private Fixed turnProgress = null;
    // Turn direction (1 or -1).
    private int turnDirection;
    /**
     * An angle that advances by needleForce times dt every frame. Its sine drives the layer axes.
     */
    private Fixed needle = null;
    private Fixed needleForce = null;
    /**
     * Collects the negated angle changes. It is clamped to ±20 and decays each frame.
     */
    private Fixed spin = null;
    private Fixed pulseAngle = null;
    private Fixed pulseRate = null;
    /**
     * A negative value marks the level as needing recomputation from pulseAngle.
     */
    private Fixed level = null;
    public int sceneMode = 0;
    public int childIndex = -1;

    public PursuitScene() {
    }

    /**
     * Takes the track from getTrack, or from the TRACK key when that is negative. It plays only a
     * non-negative track, but looping is enabled in every case.
     */
    protected void startMusic() {
        int song = getTrack();
        if (song < 0) {
            song = getInt(TRACK, -1);
        }

        if (song >= 0) {
            int index = getInt(TRACK_INDEX, song);
            Channel.play(song, index);
        }
        Channel.setLooping(true);
    }

    protected void playTrack(int songIndex) {
        queueTrack(songIndex, getInt(TRACK, 0), BASE_SPEED);
    }

    protected boolean isActive() {
        return true;
    }

    protected void onPause() {
    }

    private void initObjects() {
        // Releasing first means a repeated start deletes the old helpers instead of leaking them.
        releaseObjects();

        path = Path.obtain();
        path.setStart(getPosition());

        lurking = false;
        // With -1, the first update rolls a waiting time of 500 to 1499 before lurking begins.
        lurkTimer = -1;
        lurkSpeed = Fixed.obtain();
        targetSpeed = Fixed.obtain();
        checkDistance = Fixed.obtain();
        blocked = false;

        angle = Fixed.obtain();
        getContext().randomize(angle);
        angle.mul(360L);
        lastAngle = Fixed.of(-1);

        heading = Path.obtain();

        turning = false;
        turnTimer = -1;
        turnFrom = Fixed.obtain();
        turnTo = Fixed.obtain();
        turnProgress = Fixed.obtain();

        turnDirection = 1;

        needle = Fixed.obtain();
        needleForce = Fixed.obtain();
        spin = Fixed.obtain();
        pulseAngle = Fixed.obtain();
        getContext().randomize(pulseAngle);
        pulseAngle.mul(360L);
        pulseRate = Fixed.obtain();
        // Set to -1 so the first update computes and applies a level.
        level = Fixed.of(-1);
    }

    /**
     * Deletes each pooled helper and nulls its field, so a second call does nothing.
     */
    private void releaseObjects() {
        // remove object references
        if (path != null) {
            path.delete();
            path = null;
        }
        if (lurkSpeed != null) {
            lurkSpeed.delete();
            lurkSpeed = null;
        }
        if (targetSpeed != null) {
            targetSpeed.delete();
            targetSpeed = null;
        }
        if (checkDistance != null) {
            checkDistance.delete();
            checkDistance = null;
        }
        if (angle != null) {
            angle.delete();
            angle = null;
        }
        if (lastAngle != null) {
            lastAngle.delete();
            lastAngle = null;
        }
        if (heading != null) {
            heading.delete();
            heading = null;
        }
        if (turnFrom != null) {
            turnFrom.delete();
            turnFrom = null;
        }
        if (turnTo != null) {
            turnTo.delete();
            turnTo = null;
        }
        if (turnProgress != null) {
            turnProgress.delete();
            turnProgress = null;
        }
        if (needle != null) {
            needle.delete();
            needle = null;
        }
        if (needleForce != null) {
            needleForce.delete();
            needleForce = null;
        }
        if (spin != null) {
            spin.delete();
            spin = null;
        }
        if (pulseAngle != null) {
            pulseAngle.delete();
            pulseAngle = null;
        }
        if (pulseRate != null) {
            pulseRate.delete();
            pulseRate = null;
        }
        if (level != null) {
            level.delete();
            level = null;
        }
    }

    private void update(int dt) {
        Context ctx = getContext();
        int attack = 0;
        int cooldown = 0;
        int newAi = 0;
        // The timer only counts down while positive and is clamped to 0, so the -1 marker
        // survives.
        if (lurkTimer > 0) {
            lurkTimer -= dt;
            if (lurkTimer <= 0) {
                lurkTimer = 0;
            }
        }
        if (lurking) {
            Path trace = Path.obtain();
            trace.set(heading);
            trace.setScale((Point) lurkSpeed);
            trace.setTime(dt);
            trace.speed.set(0L);
            trace.setFrom((Vector3) path);
            char hit = testMove(trace);
            // A move result other than 'm' or 's' stops the forward motion: it raises attack,
            // requests a new turn and marks the path as blocked.
            if (hit != 'm' && hit != 's') {
                attack = 1;
                newAi = 1;
                blocked = true;
            } else {
                path.set(trace);
                blocked = false;

                // For example, with lurkSpeed 0.25 and dt 20, each frame subtracts 5, so a probe
                // runs every second frame.
                Fixed delta = Fixed.obtain();
                delta.copyFrom(lurkSpeed).mul((long) dt);
                checkDistance.sub(delta);
                delta.delete();
                if (checkDistance.isNonPositive()) {
                    checkDistance.set(RECHECK_DISTANCE);
                    // Probes 20 time units ahead on the current heading. An expired lurk timer
                    // sets the target to 0 so the object slows to a stop. Otherwise the target
                    // becomes MIN + (MAX − MIN)·roll.
                    if (!probe(heading, 20)) {
                        newAi = 1;
                    } else if (lurkTimer == 0) {
                        targetSpeed.set(0L);
                    } else {
                        // Pick a random target speed.
                        Fixed roll = Fixed.obtain();
                        ctx.randomize(roll);
                        targetSpeed.set(LURK_SPEED_MAX).sub(LURK_SPEED_MIN);
                        targetSpeed.mul(roll);
                        targetSpeed.add(LURK_SPEED_MIN);
                        roll.delete();
                    }
                }
                // The speed steps by LURK_ACCEL·dt/100 toward the target and is clamped so it
                // never overshoots. With dt 100, the step is exactly LURK_ACCEL.
                if (!lurkSpeed.isEqual(targetSpeed)) {
                    Fixed step = Fixed.obtain();
                    if (lurkSpeed.isLess(targetSpeed)) {
                        step.set(LURK_ACCEL);
                        step.mul((long) dt);
                        step.div(100L);
                        lurkSpeed.add(step);
                        if (lurkSpeed.isGreater(targetSpeed)) lurkSpeed.copyFrom(targetSpeed);
                    } else {
                        step.set(LURK_ACCEL);
                        step.mul((long) dt);
                        step.div(100L);
                        lurkSpeed.sub(step);
                        if (lurkSpeed.isLess(targetSpeed)) lurkSpeed.copyFrom(targetSpeed);
                    }
                    step.delete();
                }

                // Once the timer has expired and the speed has reached zero, the forward run ends
                // through attack.
                if (lurkTimer == 0) {
                    if (lurkSpeed.isZero()) {
                        attack = 1;
                    }
                }
            }
            trace.delete();
        } else {
            // When a wait ends while not lurking, a cooldown is raised, which resumes lurking
            // below unless a turn is under way.
            if (lurkTimer == 0) {
                cooldown = 1;
            }
        }
        moveTo((Vector3) path);

        if (turning) {
            Fixed rate = Fixed.obtain();
            // The turn rate is interpolated from TURN_RATE_START to TURN_RATE_END by progress, so
            // the turn speed changes as it proceeds.
            rate.set(TURN_RATE_END).sub(TURN_RATE_START).mul(turnProgress);
            rate.add(TURN_RATE_START);
            rate.mul((long) dt);
            turnProgress.add(rate);
            if (turnProgress.isGreater(1L)) {
                turnProgress.set(1L);
            }

            Fixed eased = Fixed.obtain();
            eased.copyFrom(turnProgress).ease();
            // angle = turnFrom + difference(turnFrom, turnTo)·eased(progress), then normalized.
            // Ending the turn resets turnTimer to -1 so a fresh wait is rolled.
            rate.difference(turnFrom, turnTo);
            rate.mul(eased);
            rate.add(turnFrom);

            angle.copyFrom(rate).normalizeAngle();

            rate.delete();
            eased.delete();

            if (turnProgress.isAtLeast(1L)) {
                turning = false;
                turnTimer = -1;
            }
        } else if (turnTimer > 0) {
            turnTimer -= dt;
            if (turnTimer <= 0) {
                turnTimer = 0;

                newAi = 1;
            }
        }

        // The heading and the displayed angle are recomputed only on frames where the angle
        // changed.
        if (!angle.isEqual(lastAngle)) {
            Fixed change = Fixed.obtain();
            change.difference(lastAngle, angle);
            spin.sub(change);
            change.delete();

            lastAngle.copyFrom(angle);

            steerTowards(heading, angle);

            setAngle(angle);
        }

        // needleForce = (lurkSpeed / LURK_SPEED_MAX) times a constant, plus a base constant. The
        // needle therefore keeps moving at rest and moves faster at top lurking speed.
        if (lurking) {
            needleForce.copyFrom(lurkSpeed).div(LURK_SPEED_MAX);
            needleForce.mul(Fixed.raw(3, 0, -1));
        } else {
            needleForce.set(0L);
        }
        needleForce.add(Fixed.raw(2, 0, -1));

        Fixed damping = Fixed.obtain();
        Fixed scratch = Fixed.obtain();
        if (spin.isLess(-20L)) {
            spin.set(-20L);
        } else if (spin.isGreater(20L)) {
            spin.set(20L);
        }

        // A proportional decay: each frame removes a fraction of spin scaled by dt.
        scratch.copyFrom(spin).mul(Fixed.raw(-4, 0, -3)).mul((long) dt);
        spin.add(scratch);

        // damping = 1 − min(|spin|/10, 1). For example, a spin of 5 gives 0.5, and |spin| ≥ 10
        // gives 0, which suppresses the needle swing.
        damping.copyFrom(spin);
        if (damping.isNegative()) damping.negate();
        damping.div(10L);
        if (damping.isGreater(1L)) {
            damping.set(1L);
        }
        damping.negate().add(1L);

        scratch.copyFrom(needleForce).mul((long) dt);
        needle.add(scratch).normalizeAngle();

        LayerBase layer = getLayer();
        if (layer instanceof SteerableTarget) {
            // Axis 1 = 10·sin(needle)·damping + spin. Axis 0 = 5·sin(needle + 60°)·damping.
            scratch.copyFrom(needle).toRadians().sin();
            scratch.mul(10L);
            scratch.mul(damping);
            scratch.add(spin);
            ((SteerableTarget) layer).setAxis(1, scratch);

            scratch.copyFrom(needle).add(60L).toRadians().sin();
            scratch.mul(10L);
            scratch.div(2L);
            scratch.mul(damping);
            ((SteerableTarget) layer).setAxis(0, scratch);
        }
        scratch.delete();
        damping.delete();

        // The pulse advances only while lurking, scaled by the speed ratio. When not lurking,
        // level keeps its last value and setLevel is not called again.
        if (lurking) {
            Fixed pulseStep = Fixed.obtain();
            pulseStep.copyFrom(lurkSpeed).div(LURK_SPEED_MAX);
            pulseStep.mul(pulseRate);
            pulseStep.mul((long) dt);
            pulseAngle.add(pulseStep).normalizeAngle();
            level.set(-1L);
            pulseStep.delete();
        }
        if (level.isNegative()) {
            // level = LEVEL_MIN + (LEVEL_MAX − LEVEL_MIN)·(sin(pulse) + 1)/2, which keeps it
            // between the two bounds.
            level.copyFrom(pulseAngle).toRadians().sin().add(1L).div(2L);
            Fixed range = Fixed.obtain();
            range.set(LEVEL_MAX).sub(LEVEL_MIN);
            level.mul(range);
            level.add(LEVEL_MIN);
            range.delete();

            setLevel((Point) level);
        }

        if ((cooldown != 0)) {
            if (!turning) {
                lurking = true;
                lurkTimer = -1;

                // A zero distance forces a probe on the first lurking frame.
                checkDistance.set(0L);
            }
        }

        if ((attack != 0)) {
            lurking = false;
            lurkSpeed.set(0L);
            lurkTimer = -1;

            newAi = 1;
        }

        // If ready, choose a random lurk timer.
        if (lurkTimer < 0) {
            if (lurking) {
                // A lurking run lasts 10500 to 20999; a wait lasts 500 to 1499.
                lurkTimer = ctx.randomInt(10500) + 10500;
            } else {
                lurkTimer = ctx.randomInt(1000) + 500;
            }
        }

        // A requested turn starts even in the middle of a turn, restarting from the current angle.
        if ((newAi != 0) && ((!turning) || (newAi != 0))) {
            // Start a turn.
            turning = true;
            turnFrom.copyFrom(angle);
            // Set a random movement direction (1, -1).
            if (!blocked) turnDirection = ((ctx.randomInt(16) & 1) != 0) ? 1 : (-1);

            boolean found = false;
            // There are at most two attempts, one per direction. The target is turnFrom + dir·(25
            // + 90·roll), halved while lurking. For example, with roll 0.5, dir 1 and not lurking,
            // the probes try 70, 80, 90, 100 and 110 degrees off, up to five probes of 10 time
            // units.
            for (int attempt = 0; attempt < 2; attempt++) {
                ctx.randomize(turnTo);
                turnTo.mul(90L).add(25L);
                if (lurking) turnTo.div(2L);
                turnTo.mul((long) turnDirection);
                turnTo.add(turnFrom);

                for (int tries = 5; ; ) {
                    Path trial = Path.obtain();
                    steerTowards(trial, turnTo);
                    found = probe(trial, 10);
                    trial.delete();
                    if (found || --tries <= 0) break;
                    turnTo.add((long) (turnDirection * 10));
                }
                // A failed first attempt flips the direction. If both attempts fail, the direction
                // ends where it started.
                if (!found) {
                    turnDirection = (-turnDirection);
                } else {
                    break;
                }
            }

            // The turn still runs toward the last target tried. blocked and a zero checkDistance
            // make the next lurking frame probe again.
            if (!found) {
                blocked = true;

                checkDistance.set(0L);
            }

            turnProgress.set(0L);
        }

        // If ready, choose a random turn-wait time.
        if (turnTimer < 0) {
            // Picks a wait of 4000 to 7999 before the next unprompted turn.
            turnTimer = 4000 + ctx.randomInt(4000);
        }

        // Each attack rerolls pulseRate between PULSE_RATE_MIN and PULSE_RATE_MAX.
        if (attack != 0) {
            pulseRate.set(PULSE_RATE_MAX).sub(PULSE_RATE_MIN);
            Fixed roll = Fixed.obtain();
            ctx.randomize(roll);
            pulseRate.mul(roll);
            roll.delete();
            pulseRate.add(PULSE_RATE_MIN);
        }
    }

    /**
     * Treats the direction as degrees: dirX = −sin(angle) and dirY = cos(angle).
     */
    private void steerTowards(Path target, Point direction) {
        target.dirX.set(direction).toRadians();
        target.dirY.copyFrom(target.dirX).cos();
        target.dirX.sin().negate();
    }

    /**
     * Tests a copy of the candidate from the current position for the given time and deletes the
     * copy, so the candidate is left unchanged.
     */
    private boolean probe(Path candidate, int time) {
        Path test = Path.obtain();
        test.set(candidate);
        test.setTime(time);
        test.setFrom((Vector3) path);
        boolean clear = canMove(test, path, test);
        test.delete();
        return clear;
    }

    /**
     * The mood is applied only when the MOOD key yields a value; the helpers are then rebuilt.
     */
    protected void onStart() {
        ByteSource mood = null;

        mood = getKey(MOOD, mood);
        if (mood != null) {
            setMood(mood);
        }

        initObjects();
    }

    protected void onUpdate(int dt) {
        update(dt);
    }

    public static void registerAll() {
        register(KEY, pool);
    }

    protected void onRelease() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
    }

    /**
     * The helpers are deleted before the superclass recycles the object.
     */
    public void recycle() {
        releaseObjects();
        super.recycle();
    }

    public final void log(String message) {
    }

    // Decodes the encoded string constants above.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x24;
        return chars;
    }

    /**
     * XORs each char with a repeating five-value key and returns the interned result.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
