package app.effect;

import app.effect2.Board;
import app.pool2.Context;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.motion.Path;
import neat.geom.motion.Path;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class PhaseScene extends TileAction {
    public static final ByteSource KEY = ByteSource.of(decodeString(decodeChars(" \u001E4U\u000E")));
    public static final ByteSource MOOD = ByteSource.of(decodeString(decodeChars("=\u0019:B")));
    public static final ByteSource IMAGE_LIT = ByteSource.of(decodeString(decodeChars("9\u001B4A\u000E<\u001F!")));
    public static final ByteSource OVERLAY_LIT = ByteSource.of(decodeString(decodeChars("?\u00000T\u00071\u000F9O\u001F")));
    public static final ByteSource IMAGE_DARK = ByteSource.of(decodeString(decodeChars("9\u001B4A\u000E4\u0017'M")));
    public static final ByteSource OVERLAY_DARK = ByteSource.of(decodeString(decodeChars("?\u00000T\u00071\u000F1G\u0019;")));
    public static final ByteSource TRACK = ByteSource.of(decodeString(decodeChars("$\u00044E\u0000")));
    public static final ByteSource TRACK_INDEX = ByteSource.of(decodeString(decodeChars("$\u00044E\u00009\u00181C\u0013")));
    private static final int STATE_NONE = 0;
    private static final int STATE_REST = 1;
    private static final int STATE_MOVE = 2;
    private static final Fixed BASE_SPEED = Fixed.of(5);
    // Object pool.
    private static ObjectPool pool = new ObjectPool(PhaseScene.class);
    private int state;
    private int elapsed;
    private int duration;
    private Path path = null;
    private Fixed angle = null;
    private boolean lit;
    private boolean litShown;
    private int blinkPeriod;
    private int blinkTime;
    private int traceTime;
    private int traceClock;
    private Fixed offset = null;
    private Path heading = null;

    public PhaseScene() {
    }

    protected void startMusic() {
        int song = getTrack();
        if (song < 0) {
            song = getInt(TRACK, -1);
        }

        Board board = getContext().getBoard();
        if (board != null && board.isSpecial()) {
            song = 30;
        }

        int index = getInt(TRACK_INDEX, song);
        if (song >= 0) {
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
        releaseObjects();

        path = Path.obtain();
        path.setStart(getPosition());

        // Setup rotation control.
        angle = Fixed.obtain();
        getContext().randomize(angle);
        angle.mul(360L);

        lit = true;
        litShown = false;
        blinkPeriod = 0;
        blinkTime = 0;
        traceTime = 0;
        traceClock = 0;

        offset = Fixed.obtain();
        heading = Path.obtain();

        setState(STATE_REST);
    }

    private void releaseObjects() {
        state = STATE_NONE;

        // remove object references
        if (path != null) {
            path.delete();
            path = null;
        }
        if (angle != null) {
            angle.delete();
            angle = null;
        }
        if (offset != null) {
            offset.delete();
            offset = null;
        }
        if (heading != null) {
            heading.delete();
            heading = null;
        }
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        elapsed = 0;
        blinkTime = 0;
        switch (state) {
            case STATE_NONE: {
                break;
            }
            case STATE_REST: {
                Context ctx = getContext();
                duration = 250 + ctx.randomInt(500);
                lit = !lit;
                if (lit) {
                    duration <<= 1;
                }
                blinkPeriod = 0;
                path.speed.copyFrom(BASE_SPEED);
                break;
            }
            case STATE_MOVE: {
                Context ctx = getContext();
                duration = 1500 + ctx.randomInt(1500);
                blinkPeriod = 100;
                offset.set(0L);
                traceTime = 0;
                traceClock = 0;
                break;
            }
        }
    }

    private void update(int dt) {
        if (state == STATE_NONE) {
            return;
        }

        Context ctx = getContext();
        elapsed += dt;
        switch (state) {
            case STATE_REST: {
                if (elapsed >= duration) {
                    int r = ctx.randomInt(100);
                    if (r < 90) {
                        setState(STATE_REST);
                    } else {
                        setState(STATE_MOVE);
                    }
                }
                break;
            }
            case STATE_MOVE: {
                if (elapsed >= duration) {
                    setState(STATE_REST);
                    break;
                }

                Fixed timeVec = Fixed.obtain();
                timeVec.set((long) elapsed).div((long) duration);
                timeVec.mul(Fixed.PI).sin();
                path.speed.copyFrom(timeVec).mul(85L);
                path.speed.add(BASE_SPEED);

                Path cursor = Path.obtain();
                cursor.set(heading);
                cursor.setTime(dt);
                cursor.setFrom((Vector3) path);
                char hit = testMove(cursor);
                if (hit == 'm' || hit == 's') {
                    if (hit == 'm') {
                        // Mirror the elapsed time around the midpoint when slow.
                        if ((path.speed.isLess(50L)) && (elapsed > (duration >> 1))) {
                            elapsed = (duration >> 1) - (elapsed - (duration >> 1));
                        }
                    }
                    path.set(cursor);
                } else {
                    heading.reverse();
                    angle.add(180L);
                }
                cursor.delete();

                traceClock += dt;
                if (traceClock >= traceTime) {
                    traceClock = 0;
                    traceTime = 200 + ctx.randomInt(500);
                    if (elapsed + traceTime > duration) {
                        traceTime = duration - elapsed;
                    }

                    Fixed origin = Fixed.obtain();
                    origin.copyFrom(timeVec);
                    Fixed step = Fixed.obtain();
                    Path trace = Path.obtain();
                    ctx.randomize(step);
                    step.mul(60L).sub(30L).mul(timeVec);
                    do {
                        angle.add(step);
                        heading.dirX.copyFrom(angle).toRadians();
                        heading.dirY.copyFrom(heading.dirX).cos().negate();
                        heading.dirX.sin();
                        heading.setScale((Point) origin);
                        heading.setRate(Fixed.raw(1, 0, -1));

                        trace.set(heading);
                        trace.setTime(traceTime);
                        trace.setFrom((Vector3) path);
                        char traceHit = testMove(trace);
                        if (traceHit == 'm' || traceHit == 's') {
                            // The trace can move; keep this heading.
                            break;
                        }

                        origin.mul(Fixed.raw(0, 8));

                        // Keep the step's sign at a fixed size.
                        step.set((long) (step.isNegative() ? -30 : 30));
                    } while (!origin.isLess(Fixed.raw(1, 0, -4)));
                    trace.delete();
                    step.delete();
                    origin.delete();
                }

                timeVec.delete();
                break;
            }
        }

        moveTo((Vector3) path);
        setAngle(angle);

        if (blinkPeriod > 0) {
            blinkTime += dt;
            while (blinkTime > blinkPeriod) {
                blinkTime -= blinkPeriod;
                lit = !lit;
            }
        }

        if (lit != litShown) {
            litShown = lit;
            if (litShown) {
                setImage(IMAGE_LIT);
                setOverlay(OVERLAY_LIT);
            } else {
                setImage(IMAGE_DARK);
                setOverlay(OVERLAY_DARK);
            }
        }
    }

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
        state = STATE_NONE;
    }

    public void recycle() {
        releaseObjects();
        super.recycle();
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
        chars[0] ^= 0x6b;
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
