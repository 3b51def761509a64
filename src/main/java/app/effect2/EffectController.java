/*
 * Runs one scene effect on a fixed-step clock: advance(step) moves, in order, a countdown timer, a
 * glow stroke animation, a pulse brightness envelope, an emitter track and a selection cooldown.
 * configure(label) first releases everything and then builds each part from the label, and the
 * track setup reads the start and end points that the animation setup creates, so that order must
 * stay. triggerPulse links the parts: it takes a strength value from the stroker, sets the pulse
 * alphas, may select a weighted scene node and starts the track. Instances come from a shared pool
 * through obtain(host), and recycle releases every resource while host is still set. saveState and
 * restoreState handle the timer values and then the stroke end, in the same order.
 */
package app.effect2;

import app.editor.Interactive;
import app.editor.TooltipHandle;
import app.graphics.Label;
import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.Recyclable;
import app.pool2.EmitterState;
import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.SteerableTarget;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.Stroker;
import neat.geom.linear.Matrix;
import neat.geom.transform.TransformBuilder;
import neat.geom.linear.Placement;
import neat.geom.linear.Placement;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class EffectController implements Poolable, Interactive, Recyclable {
    /**
     * Timer states. IDLE waits for start, RUNNING adds each step to elapsed until it reaches
     * duration, PAUSED keeps elapsed as it is, and DONE holds elapsed equal to duration.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_DONE = 3;

    /**
     * For durations over this many ms, the stroke-end ratio divides by duration minus this value,
     * so the ratio reaches 1 before the timer ends. With duration 5000 the ratio is 1 at elapsed
     * 3000.
     */
    private static final int TIME_OFFSET = 2000;
    private static final Fixed FIXED_PARAM_A = Fixed.pack(1, 0, -4);
    private static final Fixed FIXED_PARAM_B = Fixed.pack(1, 0, -4);

    private static final int PHASE_IDLE = 0;
    private static final int PHASE_RISE = 1;
    private static final int PHASE_HOLD_HIGH = 2;
    private static final int PHASE_FALL = 3;
    private static final int PHASE_HOLD_LOW = 4;
    private static final int RISE_DURATION = 400;
    private static final int HOLD_DURATION = 200;
    private static final int FALL_DURATION = 1000;
    private static final int REST_DURATION = 200;
    private static final int PULSE_DECAY = 3000;
    private static final int MIN_LOW_OFFSET = -50;
    private static final int MAX_HIGH_OFFSET = 50;
    private static final int MIN_HIGH_OFFSET = -25;
    private static final int PULSE_RANGE = 80;
    private static final int NEXT_DELAY_MIN = 1500;

    /**
     * Serves twice: updateTrack stops the track once it has gone this many ms without a positive
     * hit, and fastForward adds this many ms to elapsed.
     */
    private static final int TRACK_LIMIT = 5000;
    private static final int TRACK_IDLE = 0;
    private static final int TRACK_PLAYING = 1;
    private static final int TRACK_DONE = 2;

    /**
     * updateDelay ignores pulse strengths below 55, gives weight 1.0 at 90 or above, and scales
     * linearly from 0.1 to 1.0 in between.
     */
    private static final int DELAY_THRESHOLD = 55;
    private static final float MIN_VOLUME = 0.1f;
    private static final int MAX_DELAY_STEP = 90;
    private static final float MAX_LEVEL = 1.0f;

    private static Class classRef;
    private static final String[] textTable = {decode("JK~j=KS~a0]A,7q"), decode("ET.#4BB;n%\u0016\n\u001Bk7AG*N>JP,b=HA,")};
    /**
     * textTable is declared above this field, so the static initializer fills it before this line
     * reads textTable[1]; moving the pool above the table would read a null array.
     */
    private static ObjectPool pool = new ObjectPool(
            classRef != null ? classRef : (classRef = loadClass(textTable[1])));

    /**
     * Every setup and release method reads host, so obtain must set it before configure, and
     * recycle clears it only after resetAll.
     */
    private Board host;

    private boolean enabled;
    private int state;
    private int elapsed;
    private int duration;

    private LayerBase glowEffect;
    private Stroker animation;
    /**
     * Owned here and deleted in releaseAnimation, but the track also reads them as its start and
     * end positions.
     */
    private Fixed startPoint;
    private Fixed endPoint;

    private LayerBase pulseEffect;
    private int phase;
    private int phaseTime;
    /**
     * Pulse envelope level, kept between 0 and 1 by the phase steps in updatePulse.
     */
    private float level;
    /**
     * Pulse strength on a 0 to 100 scale, written by triggerPulse and also passed to updateDelay.
     */
    private Fixed pulseVector;
    private float lowAlpha;
    private float highAlpha;
    /**
     * Milliseconds until the next automatic pulse. Zero or a negative value makes the next
     * updatePulse pick a new delay, so the -1 set in setupPulse schedules the first one.
     */
    private int nextPulseDelay;

    private boolean hasTarget;
    private ByteSource trackHandle;
    private int trackState;
    /**
     * Current track position, which starts at startPoint, moves by volumeStep times progress on
     * each hit and is clamped at endPoint.
     */
    private Fixed volumeVector;
    private Fixed volumeStep;
    private Fixed pitchVector;
    private Placement effectChain;
    /**
     * Time since the track started or since its last positive hit; it is compared with
     * TRACK_LIMIT.
     */
    private int trackElapsed;

    private ByteSource sceneHandle;
    /**
     * delayTime is the cooldown length taken from the label, and delayLeft counts down from it
     * after each selection; while delayLeft is above zero no new selection is made.
     */
    private int delayTime;
    private int delayLeft;

    private TooltipHandle overlay;

    public EffectController() {
        host = null;
        this.glowEffect = null;
        this.animation = null;
        this.startPoint = null;
        this.endPoint = null;
        this.pulseEffect = null;
        this.pulseVector = null;
        this.trackHandle = null;
        this.volumeVector = null;
        this.volumeStep = null;
        this.pitchVector = null;
        this.effectChain = null;
        this.sceneHandle = null;
        this.overlay = null;
    }

    /**
     * The timer moves the stroke end before the stroker advances and before the pulse reads it
     * through applyPoint, so changing this order changes what each pulse sees in the same tick.
     */
    public void advance(int step) {
        advanceTimer(step);
        stepAnimation(step);
        updatePulse(step);
        updateTrack(step);
        tickDelay(step);
    }

    public void setEnabled(boolean enabled) {
        // Returns early when the value is unchanged, so repeated calls do not push the glow
        // position or pulse channels again.
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        refreshEffects();
    }

    private void refreshEffects() {
        applyAnimationValue();
        applyPulse();
    }

    public void onStart() {
    }

    public void configure(Label label) {
        // Releases every part before building again, so configure can be called on an already
        // configured controller without leaking layers, pooled values or listeners.
        resetAll();

        resetPlayback(label);
        // Must run before setupTrack, which returns early unless startPoint and endPoint already
        // exist.
        setupAnimation(label);
        setupPulse(label);
        setupTrack(label);
        setupDelay(label);
        setupOverlay(label);
    }

    private void resetAll() {
        releaseOverlay();
        releaseDelay();
        releaseAnimation();
        releasePulse();
        releaseTrack();
        clearFrame();
    }

    public void saveState(ReportBuilder report) {
        writeTimers(report);
        writeAnimation(report);
    }

    /**
     * Reads timers and then the stroke end, in the order saveState writes them; a failed timer
     * read skips the stroke read, and the effects are refreshed whatever the outcome.
     */
    public boolean restoreState(ObjectIterator iterator) {
        boolean ok = true;
        if (iterator.hasNext()) {
            if (!readTimers(iterator))
                ok = false;
            else if (iterator.hasNext()) {
                if (!readAnimation(iterator))
                    ok = false;
            }
        }
        refreshEffects();
        return ok;
    }

    private void resetPlayback(Label label) {
        clearFrame();
        state = STATE_IDLE;
        elapsed = 0;
        duration = 0;
    }

    private void clearFrame() {
    }

    public void setDuration(int duration) {
        if (duration <= 0)
            return;
        this.duration = duration;
    }

    public void start() {
        // A start with no positive duration does nothing. From IDLE or DONE the timer restarts at
        // zero, while from PAUSED it continues from the kept elapsed.
        if (duration <= 0)
            return;
        switch (state) {
            case STATE_IDLE:
            case STATE_DONE:
                state = STATE_RUNNING;
                elapsed = 0;
                break;
            case STATE_PAUSED:
                state = STATE_RUNNING;
                break;
        }
        refreshEffects();
    }

    public void resume() {
        switch (state) {
            case STATE_RUNNING:
                state = STATE_PAUSED;
                break;
        }
        refreshEffects();
    }

    private void advanceTimer(int step) {
        switch (state) {
            case STATE_RUNNING:
                elapsed += step;
                if (elapsed >= duration) {
                    state = STATE_DONE;
                    elapsed = duration;
                }
                // running also moves the stroke end, like the paused state
            case STATE_PAUSED:
                Fixed scratch = Fixed.obtain();
                // Ratio of elapsed to the effective duration. With duration 1500 the full duration
                // is used, so elapsed 750 gives 0.5; with duration 5000 the divisor is 3000, so
                // elapsed 1500 gives 0.5.
                scratch.set(elapsed).divide(duration > TIME_OFFSET ? duration - TIME_OFFSET : duration);
                addStep(scratch);
                // The scratch value comes from the Fixed pool and goes back to it after clipEnd,
                // so no Fixed is kept across ticks.
                scratch.delete();
                break;
        }
    }

    public void fastForward() {
        if (state != STATE_RUNNING && state != STATE_PAUSED)
            return;
        // Only moves elapsed; the next advanceTimer sees the larger value and moves to DONE if
        // elapsed now reaches duration.
        elapsed += TRACK_LIMIT;
        triggerPulse();
    }

    public boolean isFinished() {
        return state == STATE_DONE;
    }

    private void writeTimers(ReportBuilder report) {
        // Each value is written after a comma key: state, elapsed and duration, in the order
        // readTimers expects.
        report.writeKey(",");
        report.writeInt(state);
        report.writeKey(",");
        report.writeInt(elapsed);
        report.writeKey(",");
        report.writeInt(duration);
    }

    private boolean readTimers(ObjectIterator iterator) {
        boolean ok = true;
        if (iterator.hasNext()) {
            // An unreadable state becomes -1, which matches no state case, so the timer stays
            // still. An unreadable duration becomes -1 and fails the whole read.
            state = PacketCodec.toInt((ByteSource) iterator.next(), -1);
            if (iterator.hasNext()) {
                elapsed = PacketCodec.toInt((ByteSource) iterator.next(), 0);
                if (iterator.hasNext()) {
                    duration = PacketCodec.toInt((ByteSource) iterator.next(), -1);
                    if (duration < 0)
                        ok = false;
                }
            }
        }
        return ok;
    }

    private void setupAnimation(Label label) {
        releaseAnimation();
        if (label.textA != null) {
            // Glow layer made from the label text, which is switched on at once; when creation
            // returns null, configure throws with the label text added to the stored message.
            this.glowEffect = host.getEngine().createLayer(label.textA);

            if (this.glowEffect == null)
                throw new RuntimeException(
                        new StringBuffer(textTable[0]).append(label.textA).toString());
            this.glowEffect.setEnabled(true);
        }
        // A stroker is obtained even without glow text, but stepAnimation advances it only when
        // the glow layer exists.
        this.animation = Stroker.obtain();
        if (label.fontA != null) {
            this.startPoint = label.fontA.toFixed();
            this.animation.setStart(this.startPoint);
        }
        if (label.fontB != null) {
            this.endPoint = label.fontB.toFixed();
            this.animation.setEnd(this.endPoint);
        }
        this.animation.setGap(FIXED_PARAM_A);
        this.animation.setGapNext(FIXED_PARAM_B);
        // The stroker is configured completely and then reset, so the first advance starts from
        // the points given here.
        this.animation.clearEndLower();
        this.animation.reset();
    }

    private void releaseAnimation() {
        if (this.glowEffect != null) {
            this.glowEffect.delete();
            this.glowEffect = null;
        }
        if (this.animation != null) {
            this.animation.delete();
            this.animation = null;
        }
        if (this.startPoint != null) {
            this.startPoint.delete();
            this.startPoint = null;
        }
        if (this.endPoint != null) {
            this.endPoint.delete();
            this.endPoint = null;
        }
    }

    private void addStep(Point point) {
        if (this.animation == null)
            return;
        this.animation.clipEnd(point);
    }

    private boolean applyPoint(Fixed delta) {
        if (this.animation == null)
            return false;
        // Returns false with no stroker; callers then supply their own default value.
        return this.animation.intersect(delta);
    }

    private void stepAnimation(int step) {
        if (this.glowEffect == null)
            return;
        this.animation.advance(step);
        applyAnimationValue();
    }

    private void applyAnimationValue() {
        if (this.glowEffect == null)
            return;
        this.glowEffect.setPosition(this.animation.getStart());
    }

    private void writeAnimation(ReportBuilder report) {
        report.writeKey(",");
        // Stores only the stroke end's X as a long; readAnimation loads it through setRaw and
        // resets the stroker.
        report.writeLong(this.animation.getEnd().getX());
    }

    private boolean readAnimation(ObjectIterator iterator) {
        boolean ok = true;
        if (!iterator.hasNext()) {
            ok = false;
        } else {
            long value = PacketCodec.toLong((ByteSource) iterator.next(), 0L);
            Fixed delta = Fixed.obtain();
            delta.setRaw(value);
            this.animation.setCurrent(delta);
            delta.delete();
            // The reset follows setCurrent, so the restored value becomes the stroker's starting
            // state.
            this.animation.reset();
        }
        return ok;
    }

    private void setupPulse(Label label) {
        releasePulse();
        if (label.textB != null) {
            this.pulseEffect = host.getEngine().createLayer(label.textB);
            // The pulse layer starts hidden; applyPulse turns it on only when the controller is
            // enabled and a channel level is above zero.
            this.pulseEffect.setEnabled(false);
        }
        this.phase = PHASE_IDLE;
        this.phaseTime = 0;
        this.level = 0.0f;
        this.pulseVector = Fixed.obtain();
        this.lowAlpha = 0.0f;
        this.highAlpha = 0.0f;
        this.nextPulseDelay = -1;
        applyPulse();
    }

    private void releasePulse() {
        if (this.pulseEffect != null) {
            this.pulseEffect.delete();
            this.pulseEffect = null;
        }
        if (this.pulseVector != null) {
            this.pulseVector.delete();
            this.pulseVector = null;
        }
    }

    private void applyPulse() {
        if (this.pulseEffect == null)
            return;
        // Two levels are derived and each is clamped to 0..1. For example, level 0.5 with
        // highAlpha 0.5 gives high 0.25, and with lowAlpha 0.4 gives low 0.5 * 0.4 + 0.4 = 0.6.
        float high = this.level * this.highAlpha;
        if (high < 0.0f)
            high = 0.0f;
        else if (high > MAX_LEVEL)
            high = MAX_LEVEL;
        float low = this.level * this.lowAlpha + this.lowAlpha;
        if (low < 0.0f)
            low = 0.0f;
        else if (low > MAX_LEVEL)
            low = MAX_LEVEL;
        if (this.enabled && (high != 0.0f || low != 0.0f)) {
            this.pulseEffect.setEnabled(true);
            if (this.pulseEffect instanceof SteerableTarget) {
                SteerableTarget steerable = (SteerableTarget) this.pulseEffect;
                // Channel 0 takes low and 1 - low, so low 0.6 sends 0.6 and 0.4; channels 1 and 2
                // take high with fixed second values.
                steerable.setChannel(0, low, -low + 1.0f);
                steerable.setChannel(1, high, -1.0f);
                steerable.setChannel(2, high, -20.0f);
            }
        } else {
            this.pulseEffect.setEnabled(false);
        }
    }

    private void triggerPulse() {
        if (this.pulseEffect == null)
            return;
        this.nextPulseDelay = -1;
        // Strength is the value applyPoint leaves in pulseVector, or 0 when it reports false; it
        // is then scaled by 100.
        if (!applyPoint(this.pulseVector))
            this.pulseVector.set(0);
        this.pulseVector.multiply(100);
        switch (this.phase) {
            case 0:
            case 3:
            case 4:
                // Starts the envelope again from idle, falling or low-hold without resetting
                // level, so a pulse during FALL rises from its current level. In RISE or HOLD_HIGH
                // the phase and alphas stay as they are.
                this.phase = PHASE_RISE;
                Fixed lowRange = Fixed.obtain();
                lowRange.assign(this.pulseVector).offset(-50);
                lowRange.divide(100);
                // lowAlpha = (strength - 50) / 100 and highAlpha = (strength - 25) / 105, each
                // clamped to 0..1. Strength 80 gives 0.3 and about 0.52; strength 40 gives 0 and
                // about 0.14.
                this.lowAlpha = lowRange.toFloat();
                if (this.lowAlpha < 0.0f) {
                    this.lowAlpha = 0.0f;
                } else if (this.lowAlpha > MAX_LEVEL) {
                    this.lowAlpha = MAX_LEVEL;
                }
                lowRange.delete();
                Fixed highRange = Fixed.obtain();
                highRange.assign(this.pulseVector).offset(-25);
                highRange.divide(105);
                this.highAlpha = highRange.toFloat();
                if (this.highAlpha < 0.0f) {
                    this.highAlpha = 0.0f;
                } else if (this.highAlpha > MAX_LEVEL) {
                    this.highAlpha = MAX_LEVEL;
                }
                highRange.delete();
                updateDelay(this.pulseVector);
                break;
            case 1:
        }
        // The track is started on every pulse, even when the phase was left alone, but startTrack
        // does nothing while the track is already playing.
        startTrack();
    }

    private void updatePulse(int step) {
        if (this.nextPulseDelay > 0) {
            this.nextPulseDelay -= step;
            // When the countdown expires while the timer is paused, no pulse fires, and the block
            // below just picks a new delay.
            if (this.nextPulseDelay <= 0 && this.state != STATE_PAUSED) {
                triggerPulse();
                this.nextPulseDelay = 0;
            }
        }

        // pick the delay until the next automatic pulse
        if (this.nextPulseDelay <= 0) {
            Fixed range = Fixed.obtain();
            if (!applyPoint(range))
                range.set(1);
            else
                range.negate().add(1);
            // The delay is 1500 plus 3500 times (1 minus the stroker value), or 5000 ms when
            // applyPoint reports false; a value of 0.5 gives 3250 ms.
            range.multiply(3500).add(1500);
            this.nextPulseDelay = (int) range.toLong();
            range.delete();
        }

        if (this.lowAlpha > 0.0f
                && (this.phase == PHASE_IDLE || this.phase == PHASE_HOLD_LOW)) {
            // Outside a pulse, lowAlpha fades at one unit per 3000 ms, so a fade from 0.3 to 0
            // takes 900 ms.
            this.lowAlpha -= step / 3000.0f;
            if (this.lowAlpha <= 0.0f)
                this.lowAlpha = 0.0f;
            applyPulse();
        }

        switch (this.phase) {
            case PHASE_IDLE:
                return;
            case PHASE_RISE:
                // RISE lasts 400 ms from level 0 to 1, then 200 ms are held high, FALL lasts 1000
                // ms back to 0, and 200 ms are held low before IDLE.
                this.level += step / 400.0f;
                if (this.level >= 1.0f) {
                    this.level = 1.0f;
                    this.phase = PHASE_HOLD_HIGH;
                    this.phaseTime = 0;
                }
                break;
            case PHASE_HOLD_HIGH:
                this.phaseTime += step;
                if (this.phaseTime >= 200) {
                    this.phase = PHASE_FALL;
                }
                break;
            case PHASE_FALL:
                this.level -= step / 1000.0f;
                if (this.level <= 0.0f) {
                    this.level = 0.0f;
                    this.phase = PHASE_HOLD_LOW;
                    this.phaseTime = 0;
                }
                break;
            case PHASE_HOLD_LOW:
                this.phaseTime += step;
                if (this.phaseTime >= 200) {
                    this.phase = PHASE_IDLE;
                }
                break;
        }
        // Reached in every phase except IDLE, so the channels follow each level change.
        applyPulse();
    }

    private void setupTrack(Label label) {
        releaseTrack();
        this.hasTarget = false;
        this.trackState = TRACK_IDLE;
        // Without a scene, or without any one of the required label fields, the setup stops early
        // and hasTarget stays false. Fields set before that point are still deleted by
        // releaseTrack.
        Context context = host.getScene();
        if (context == null)
            return;
        if (label.pathA == null || this.startPoint == null || this.endPoint == null
                || label.fontC == null)
            return;
        this.volumeStep = label.fontC.toFixed();
        if (label.fontD == null)
            return;
        this.pitchVector = label.fontD.toFixed();
        if (label.styleA == null)
            return;
        this.effectChain = label.styleA.toPose();
        Builder gen = context.createBuilder(label.pathA);
        if (gen == null)
            return;
        gen.attach(host.getEngine());
        EmitterState state = gen.build();
        if (state == null)
            return;
        // The emitter is tracked by a copy of its id and looked up again on each use instead of
        // being kept; the listener lets onHit and onLeave reach this controller.
        this.trackHandle = state.getId().copy();
        state.addListener(this);
        this.hasTarget = true;
        this.volumeVector = Fixed.copyOf(this.startPoint);
    }

    private void releaseTrack() {
        this.hasTarget = false;
        Context context = host.getScene();
        // Unregisters from the emitter before the handle is deleted, since the handle is needed
        // for the lookup.
        if (context != null && this.trackHandle != null) {
            EmitterState state = context.find(this.trackHandle);
            if (state != null)
                state.removeListener(this);
        }
        if (this.trackHandle != null) {
            this.trackHandle.delete();
            this.trackHandle = null;
        }
        this.trackState = TRACK_IDLE;
        if (this.volumeVector != null) {
            this.volumeVector.delete();
            this.volumeVector = null;
        }
        if (this.volumeStep != null) {
            this.volumeStep.delete();
            this.volumeStep = null;
        }
        if (this.pitchVector != null) {
            this.pitchVector.delete();
            this.pitchVector = null;
        }
        if (this.effectChain != null) {
            this.effectChain.delete();
            this.effectChain = null;
        }
    }

    private void startTrack() {
        if (!this.hasTarget)
            return;
        // Starts only from IDLE or DONE, so a pulse during playback does not rewind the track.
        if (this.trackState != TRACK_IDLE && this.trackState != TRACK_DONE)
            return;
        Context context = host.getScene();
        if (context == null)
            return;
        this.trackState = TRACK_PLAYING;
        // Every start rewinds the position to startPoint and clears the timeout before the first
        // pose is set.
        this.volumeVector.assign(this.startPoint);
        this.trackElapsed = 0;
        rebuildTrack();
        EmitterState state = context.find(this.trackHandle);
        if (state != null)
            state.play();
    }

    public void stopTrack() {
        if (!this.hasTarget)
            return;
        Context context = host.getScene();
        // Returning to IDLE lets the next pulse start the track again.
        this.trackState = TRACK_IDLE;
        if (this.trackHandle != null && context != null) {
            EmitterState state = context.find(this.trackHandle);
            if (state != null)
                state.stop();
        }
    }

    public boolean isTrackPlaying() {
        return this.trackState != TRACK_DONE && this.trackState != TRACK_IDLE;
    }

    private void rebuildTrack() {
        if (!this.hasTarget)
            return;
        Context context = host.getScene();
        if (context == null)
            return;

        // Once the position reaches endPoint it is clamped there, the track is marked DONE and the
        // emitter is stopped, with no pose update.
        if (this.endPoint != null && this.volumeVector.reaches(this.endPoint)) {
            this.volumeVector.assign(this.endPoint);
            this.trackState = TRACK_DONE;
            if (this.trackHandle != null) {
                EmitterState state = context.find(this.trackHandle);
                if (state != null)
                    state.stop();
            }
            return;
        }

        Placement effect = Placement.obtain();
        TransformBuilder builder = TransformBuilder.obtain();
        Fixed delta = Fixed.obtain();
        // The pose comes from a rotation by the inverted track position, applied to a placement
        // whose angle is the negated pitch value; position and angle are then copied and the label
        // pose is applied.
        delta.assign(this.volumeVector).invert();
        builder.rotate(delta);
        delta.delete();
        Matrix path = builder.build();

        Placement chain = Placement.obtain();
        chain.angle.assign(this.pitchVector).negate();
        chain.transform(path);
        effect.position.assign(chain.position);
        effect.angle.assign(chain.angle);
        chain.delete();
        path.delete();
        builder.delete();
        effect.apply((Vector3) this.effectChain);

        EmitterState state = context.find(this.trackHandle);
        if (state != null)
            state.setPose(effect);
        effect.delete();
    }

    private void updateTrack(int step) {
        if (!this.hasTarget)
            return;
        if (this.trackState != TRACK_PLAYING)
            return;
        this.trackElapsed += step;
        Context context = host.getScene();
        // Keeps updating the pose while the scene exists and the limit has not passed; otherwise
        // the track ends and the emitter stops.
        if (context != null && this.trackElapsed < TRACK_LIMIT) {
            rebuildTrack();
            return;
        }
        this.trackState = TRACK_DONE;
        if (context != null && this.trackHandle != null) {
            EmitterState state = context.find(this.trackHandle);
            if (state != null)
                state.stop();
        }
    }

    public void onLeave(EmitterState state) {
        // Deletes the handle only when the departing emitter is this track's; hasTarget is left as
        // it is.
        if (state.getId().equals(this.trackHandle)) {
            this.trackHandle.delete();
            this.trackHandle = null;
        }
    }

    public void onHit(EmitterState state, int progress) {
        if (!this.hasTarget)
            return;
        if (this.trackState != TRACK_PLAYING)
            return;
        // A positive progress resets the timeout, so TRACK_LIMIT measures time since the last
        // forward hit.
        if (progress > 0)
            this.trackElapsed = 0;
        Fixed delta = Fixed.obtain();
        // The position moves by volumeStep times progress, so progress 2 adds two steps, and a
        // negative progress moves it back.
        delta.assign(this.volumeStep).multiply(progress);
        this.volumeVector.plus(delta);
        delta.delete();
        rebuildTrack();
    }

    private void setupDelay(Label label) {
        releaseDelay();
        this.sceneHandle = host.lookupNode((Object) label.pathB);
        this.delayTime = label.spacing;
        this.delayLeft = 0;
    }

    private void releaseDelay() {
        host.unselect(this.sceneHandle);
        this.sceneHandle = null;
    }

    private void updateDelay(Fixed delta) {
        if (this.delayLeft > 0)
            return;
        // While delayLeft is above zero, or when strength is under 55, nothing is selected.
        // Strength 72.5 gives weight 0.1 + 0.9 * (17.5 / 35) = 0.55.
        if (delta.isBelow(DELAY_THRESHOLD))
            return;
        float weight = 0.0f;
        if (delta.isAtLeast(MAX_DELAY_STEP))
            weight = MAX_LEVEL;
        else
            weight = MIN_VOLUME + (MAX_LEVEL - MIN_VOLUME)
                    * ((delta.toFloat() - DELAY_THRESHOLD) / (MAX_DELAY_STEP - DELAY_THRESHOLD));
        host.setWeight(this.sceneHandle, weight);
        host.selectAny(this.sceneHandle);
        // Starts the cooldown; tickDelay brings it down to zero, never below, one step at a time.
        this.delayLeft = this.delayTime;
    }

    private void tickDelay(int step) {
        if (this.delayLeft > 0) {
            this.delayLeft -= step;
            if (this.delayLeft < 0)
                this.delayLeft = 0;
        }
    }

    private void setupOverlay(Label label) {
        releaseOverlay();
        if (label.textC == null)
            return;
        // The host input returns a handle owned here; detachTooltip drops the reference without
        // deleting it when the host gives that tooltip up.
        this.overlay = this.host.getInput().attach(label.textC, this);
    }

    private void releaseOverlay() {
        if (this.overlay != null) {
            this.overlay.delete();
            this.overlay = null;
        }
    }

    private void hideOverlay() {
        if (this.overlay != null)
            this.overlay.setActive(this.host.isActiveOnly());
    }

    public SceneView getStage() {
        return host.getEngine();
    }

    public void detachTooltip(TooltipHandle tooltip) {
        if (this.overlay == tooltip)
            this.overlay = null;
    }

    public static EffectController obtain(Board host) {
        // Pooled instances keep their old fields until configure runs, so the host is set here
        // before any setup can use it.
        EffectController controller = (EffectController) pool.acquire();
        controller.host = host;
        return controller;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        // Only enabled is reset on reuse; every other part is rebuilt by configure.
        this.enabled = false;
    }

    public void recycle() {
        // resetAll runs before host is cleared, because releaseTrack and releaseDelay call into
        // host.
        resetAll();
        this.host = null;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked lookup failure is rethrown as an error, so a missing class fails the
            // static pool setup.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The index modulo 5 picks one of five key values, so each character is masked with
            // the key for its position.
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded text gives the same String instance.
        return new String(chars).intern();
    }

}
