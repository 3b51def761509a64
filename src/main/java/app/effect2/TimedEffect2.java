/*
 * Base for a timed effect that drives up to two layer tracks through an idle, rise, hold and fall
 * cycle, runs an optional path task and can fire an emitter built from the scene. configure reads
 * a State: it copies the layer index and resource, creates and registers the tracks, and creates
 * the path and emitter objects. Each update advances the phase clock, then completes a pending
 * start once apply has cleared the queued task. updateAlpha turns the phase time into a ramp,
 * interpolates each track between its start and end values and hides a track whose result is 0.
 * recycle releases tracks, path, emitter and resources in turn.
 */
package app.effect2;

import app.graphics.State;
import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import app.effect.ButtonScreen;
import app.scene.LayerBase;
import app.scene.Sprite;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;
import neat.system.Poolable;

public abstract class TimedEffect2 implements PendingOp, Poolable {
    protected Board host = null;
    protected Clock driver = null;
    protected Tile config = null;
    protected int layerIndex;
    protected ByteSource resource = null;
    private LayerBase primaryTrack = null;
    private float primaryStartAlpha;
    private float primaryEndAlpha;
    private LayerBase secondaryTrack = null;
    private float secondaryStartAlpha;
    private float secondaryEndAlpha;
    private boolean active;
    private float speedScale;
    /**
     * Holds one of the PHASE_ values; setPhase and advancePhase also compare it against the raw
     * numbers 0 to 3.
     */
    private int phase;
    /**
     * Position inside the cycle, wrapped into 0..cycleLength-1 by advancePhase.
     */
    private int phaseTime;
    /**
     * cycleLength must be positive, or setupTracks throws. A fadeLength that is not positive falls
     * back to cycleLength. The fade occupies the last fadeLength units of each cycle.
     */
    private int cycleLength;
    private int fadeLength;
    private float peakScale;
    private Handle pathData = null;
    private Vector3 pathFilter = null;
    /**
     * pending is true from the moment startTask queues on a task until onTaskFinished sees the
     * task cleared; pendingLoop keeps the flag that is then passed to onVisibilityChanged.
     */
    private boolean pending;
    private boolean pendingLoop;
    private static final int PHASE_IDLE = 0;
    private static final int PHASE_RISE = 1;
    private static final int PHASE_HOLD = 2;
    private static final int PHASE_FALL = 3;
    private BaseEffect activeTask = null;
    private ByteSource emitterHandle = null;
    private Vector3 emitterFilter = null;
    public static final char CHAR_S = 's';
    public static final char CHAR_P = 'p';
    public static final char CHAR_B = 'b';
    public static final char CHAR_R = 'r';
    public static final char CHAR_M = 'm';
    public static final char CHAR_H = 'h';
    public static final char CHAR_L = 'l';
    public static final char CHAR_K = 'k';
    public static final char CHAR_E = 'e';
    public static final char CHAR_D = 'd';
    public static final char CHAR_X = 'x';
    private static String errorPrefix;

    static {
        errorPrefix = decode("~E4kweG<.4pA>,`t\u001Ep");
    }

    // Strings are stored XOR-encoded with a cycling five-value key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The resource is created from the State's one and deleted again in releaseResources.
     */
    private void loadConfig(State source) {
        this.layerIndex = source.layerIndex;
        if (source.resource != null) {
            this.resource = source.resource.createSource();
        }
    }
    private void releaseResources() {
        if (this.resource != null) {
            this.resource.delete();
            this.resource = null;
        }

        // The config's overlay is cleared before the reference to the config is dropped.
        if (this.config != null) {
            this.config.overlay = null;
            this.config = null;
        }

        this.driver = null;
        this.host = null;
    }

    /**
     * Replaces any existing tracks. Each new track starts disabled, is positioned at the config's
     * keyList and is registered with the driver under slot 1 or 2. The cycle is then reset to
     * inactive, idle, time 0 and speed 1. Uses host, config and driver, so these must already be
     * set.
     */
    private void setupTracks(State source) {
        this.releaseTracks();

        if (source.primaryTrack != null) {
            this.primaryTrack = this.host.getEngine().createLayer(source.primaryTrack);
            if (this.primaryTrack != null) {
                this.primaryTrack.setEnabled(false);
                this.primaryTrack.setPosition(this.config.keyList);
                this.driver.register(this.primaryTrack, this.config.keyList, 1);
            }
        }

        this.primaryStartAlpha = source.primaryStartAlpha;
        this.primaryEndAlpha = source.primaryEndAlpha;

        if (source.secondaryTrack != null) {
            this.secondaryTrack = this.host.getEngine().createLayer(source.secondaryTrack);
            if (this.secondaryTrack != null) {
                this.secondaryTrack.setEnabled(false);
                this.secondaryTrack.setPosition(this.config.keyList);
                this.driver.register(this.secondaryTrack, this.config.keyList, 2);
            }
        }

        this.secondaryStartAlpha = source.secondaryStartAlpha;
        this.secondaryEndAlpha = source.secondaryEndAlpha;
        this.active = false;
        this.phaseTime = 0;
        this.speedScale = 1.0f;
        this.cycleLength = source.cycleLength;

        // Rejecting 0 here also keeps the modulo in advancePhase from dividing by zero.
        if (this.cycleLength <= 0) {
            throw new RuntimeException(new StringBuffer(errorPrefix).append(this.cycleLength).toString());
        }

        this.fadeLength = source.fadeLength;

        // Example: cycleLength 400 with fadeLength 0 gives fadeLength 400, so the fade spans the
        // whole cycle.
        if (this.fadeLength <= 0) {
            this.fadeLength = this.cycleLength;
        }

        this.peakScale = source.peakScale;
        this.phase = 0;
    }

    private void releaseTracks() {
        if (this.primaryTrack != null) {
            this.primaryTrack.delete();
            this.primaryTrack = null;
        }

        if (this.secondaryTrack != null) {
            this.secondaryTrack.delete();
            this.secondaryTrack = null;
        }
    }

    protected boolean hasTracks() {
        return this.primaryTrack != null || this.secondaryTrack != null;
    }

    /**
     * Ignores the current phase. Leaving idle picks a start time from host.randomIndex(cycleLength
     * - fadeLength), for example randomIndex(300) for 400 and 100, and uses peakScale as speed for
     * rise or 1 for hold. A request to fall while idle is dropped and the phase stays idle. Moves
     * between phases other than idle keep the time and speed, and every accepted change refreshes
     * the alpha.
     */
    private void setPhase(int target) {
        if (target != this.phase) {
            int oldPhase = this.phase;
            this.phase = target;

            if (oldPhase == 0) {
                if (target == 3) {
                    this.phase = 0;
                    return;
                }

                this.phaseTime = this.host.randomIndex(this.cycleLength - this.fadeLength);
                this.speedScale = this.phase == 1 ? this.peakScale : 1.0f;
            }
            this.updateAlpha();
        }
    }

    /**
     * Runs only with at least one track and outside idle. Time wraps modulo cycleLength: with
     * cycle 400, time 380 plus delta 50 becomes 30 and wrapped is true.
     */
    private void advancePhase(int deltaTime) {
        if (!this.hasTracks()) {
            return;
        }
        if (this.phase != 0) {
            int prevTime = this.phaseTime;
            this.phaseTime += deltaTime;
            boolean wrapped = false;
            if (this.phaseTime >= this.cycleLength) {
                this.phaseTime %= this.cycleLength;
                wrapped = true;
            }
            switch (this.phase) {
                case PHASE_RISE:
                default:
                    break;
                // Hold drops a rise boost back to speed 1 at the next wrap.
                case PHASE_HOLD:
                    if (this.speedScale != 1.0f && wrapped) {
                        this.speedScale = 1.0f;
                    }
                    break;
                // Fall ends at its first wrap: time goes to 0 and the effect returns to idle.
                case PHASE_FALL:
                    if (wrapped) {
                        this.phaseTime = 0;
                        this.setPhase(PHASE_IDLE);
                    }
                    break;
            }
            // While rising, time is pinned at boundary = cycleLength - fadeLength/2 once it
            // reaches or passes it, or wraps. Example: cycle 400 and fade 100 give boundary 350,
            // so time 340 plus 20 is set back to 350, where the ramp is 50/100*2 = 1.
            if (this.phase == 1 && (this.speedScale == this.peakScale || wrapped)) {
                if (wrapped) {
                    this.speedScale = this.peakScale;
                }

                int boundary = this.cycleLength - this.fadeLength / 2;
                if (prevTime <= boundary && (wrapped || this.phaseTime >= boundary)) {
                    this.phaseTime = boundary;
                }
            }
            this.updateAlpha();
        }
    }

    /**
     * When the effect is inactive or idle, alpha is -1, both tracks get 0 and are disabled.
     * Otherwise the ramp is 0 before the fade window and elapsed/fadeLength*2 inside it,
     * normalized and then multiplied by speedScale. Example: cycle 400, fade 100 and time 325 give
     * elapsed 25 and 0.5 before normalizing.
     */
    private void updateAlpha() {
        float alpha;
        Fixed tmp;
        if (this.active && this.phase != 0) {
            if (this.cycleLength <= 0) {
                alpha = 1.0f;
            } else {
                int elapsed = this.phaseTime - (this.cycleLength - this.fadeLength);
                if (elapsed <= 0) {
                    alpha = 0.0f;
                } else {
                    tmp = Fixed.obtain();
                    tmp.set((long) elapsed).divide((long) this.fadeLength);
                    tmp.multiply(2L).normalize();
                    alpha = tmp.toFloat();
                    tmp.delete();
                }
            }
            alpha *= this.speedScale;
        } else {
            alpha = -1.0f;
        }

        if (this.primaryTrack != null) {
            float finalAlpha = 0.0f;
            if (alpha >= 0.0f) {
                // Interpolates between the track's start and end values and clamps to 0..1; for
                // example, start 0.2, end 0.8 and alpha 0.5 give 0.5.
                finalAlpha = this.primaryStartAlpha + (this.primaryEndAlpha - this.primaryStartAlpha) * alpha;
                if (finalAlpha < 0.0f) {
                    finalAlpha = 0.0f;
                } else if (finalAlpha > 1.0f) {
                    finalAlpha = 1.0f;
                }
            }

            // A result of exactly 0 hides the track. Any other result shows it and, for a Sprite
            // track, becomes its x scale.
            if (finalAlpha == 0.0f) {
                this.primaryTrack.setEnabled(false);
            } else {
                this.primaryTrack.setEnabled(true);
                if (this.primaryTrack instanceof Sprite) {
                    ((Sprite) this.primaryTrack).setScaleX(finalAlpha);
                }
            }
        }

        // Same computation for the second track, using its own start and end values.
        if (this.secondaryTrack != null) {
            float finalAlpha = 0.0f;
            if (alpha >= 0.0f) {
                finalAlpha = this.secondaryStartAlpha + (this.secondaryEndAlpha - this.secondaryStartAlpha) * alpha;
                if (finalAlpha < 0.0f) {
                    finalAlpha = 0.0f;
                } else if (finalAlpha > 1.0f) {
                    finalAlpha = 1.0f;
                }
            }

            if (finalAlpha == 0.0f) {
                this.secondaryTrack.setEnabled(false);
            } else {
                this.secondaryTrack.setEnabled(true);
                if (this.secondaryTrack instanceof Sprite) {
                    ((Sprite) this.secondaryTrack).setScaleX(finalAlpha);
                }
            }
        }
    }

    /**
     * Recomputes alpha only when the flag actually changes.
     */
    private void setActive(boolean flag) {
        if (this.active != flag) {
            this.active = flag;
            this.updateAlpha();
        }
    }

    /**
     * Not dirty asks to fall, which is ignored while idle; dirty and unmuted rises; dirty and
     * muted holds.
     */
    private void syncPhaseWithConfig() {
        if (!this.config.dirty) {
            this.setPhase(PHASE_FALL);
        } else if (!this.config.muted) {
            this.setPhase(PHASE_RISE);
        } else {
            this.setPhase(PHASE_HOLD);
        }
    }

    /**
     * Replacing the path objects also clears the pending state, so a start queued before
     * reconfiguring is dropped along with its task.
     */
    private void setupPath(State source) {
        this.releasePath();

        if (source.pathData != null) {
            this.pathData = source.pathData.createPath();
        }

        if (source.pathFilter != null) {
            this.pathFilter = source.pathFilter.createFilter();
        }
        this.pending = false;
        this.pendingLoop = false;
    }

    private void releasePath() {
        if (this.activeTask != null) {
            this.activeTask.delete();
            this.activeTask = null;
        }

        if (this.pathData != null) {
            this.pathData.delete();
            this.pathData = null;
        }

        if (this.pathFilter != null) {
            this.pathFilter.delete();
            this.pathFilter = null;
        }
    }

    private void setupEmitter(State source) {
        this.releaseEmitter();

        if (source.emitterHandle != null) {
            this.emitterHandle = source.emitterHandle.createSource();
        }

        if (source.emitterFilter != null) {
            this.emitterFilter = source.emitterFilter.createFilter();
        }
    }

    private void releaseEmitter() {
        if (this.emitterHandle != null) {
            this.emitterHandle.delete();
            this.emitterHandle = null;
        }

        if (this.emitterFilter != null) {
            this.emitterFilter.delete();
            this.emitterFilter = null;
        }
    }

    /**
     * Ignored while a start is pending. With path data, a task is built for the config's keyList
     * plus the optional path filter, and the temporary Vector3 is deleted afterwards. Without a
     * task, onVisibilityChanged(flag) runs at once. Otherwise the flag is saved, this effect
     * queues on the task, and the call waits until apply clears it.
     */
    protected void startTask(boolean flag) {
        if (this.pending) {
            return;
        } else {
            if (this.pathData != null) {
                Vector3 targets = Vector3.obtain();
                targets.add(this.config.keyList);

                if (this.pathFilter != null) {
                    targets.add((Vector3) this.pathFilter);
                }

                this.activeTask = this.host.createWidget(this.pathData, targets);
                targets.delete();
            }

            if (this.activeTask == null) {
                this.onVisibilityChanged(flag);
                return;
            }
            this.pending = true;
            this.pendingLoop = flag;
            this.activeTask.enqueue(this);
        }
    }

    protected void cancelTask() {
        if (this.activeTask != null) {
            this.activeTask.delete();
            this.activeTask = null;
        }
    }

    protected BaseEffect getTask() {
        return this.activeTask;
    }

    protected boolean hasTask() {
        return this.activeTask != null;
    }

    /**
     * Order matters: setupTracks reads host, config and driver, and each setup step releases what
     * it replaces.
     */
    protected void configure(State source) {
        this.loadConfig(source);
        this.setupTracks(source);
        this.setupPath(source);
        this.setupEmitter(source);
    }

    protected boolean shouldStart(boolean flag) {
        return true;
    }

    /**
     * Completes a pending start once apply has cleared activeTask; deltaTime is not read.
     */
    private void onTaskFinished(int deltaTime) {
        if (!this.pending) {
            return;
        } else {
            if (this.activeTask == null) {
                this.pending = false;
                this.onVisibilityChanged(this.pendingLoop);
            }
        }
    }

    /**
     * Stops without effect if the scene, builder or emitter is missing. Targets are the config's
     * keyList plus the optional emitter filter. The scale value starts at 100, or 60 when the host
     * reports a primary hit, and is then scaled by durationPercent, so 60 at 50 percent gives 30.
     * The percentage itself is sent under the limit key.
     */
    protected final void playEffect(int durationPercent) {
        Context scene = this.host.getScene();
        if (scene == null) {
            return;
        }
        Builder builder = scene.openBuilder(ButtonScreen.keyTitle);
        if (builder == null) {
            return;
        }
        builder.bindEngine(this.host.getEngine());
        EmitterState emitter = builder.build();
        if (emitter == null) {
            return;
        }
        Vector3 targets = Vector3.obtain();
        targets.add(this.config.keyList);

        if (this.emitterFilter != null) {
            targets.add((Vector3) this.emitterFilter);
        }
        emitter.setTargets(targets);
        targets.delete();

        int radius = 100;
        if (this.host.isPrimaryHit()) {
            radius = 60;
        }

        if (durationPercent != 100) {
            radius = radius * durationPercent / 100;
        }
        emitter.setValue(ButtonScreen.keyScale, radius);
        emitter.setValue(ButtonScreen.keyLimit, durationPercent);

        if (this.emitterHandle != null) {
            emitter.setObject(ButtonScreen.keyPanel, this.emitterHandle);
        }

        emitter.emit();
    }

    protected void attach(Counter board) {
        this.host.releaseItem(board);
    }

    protected void onCreate() {
    }

    protected abstract void onActiveChanged(boolean flag);

    protected void onVisibilityChanged(boolean flag) {
    }

    /**
     * Phase advances before the task check, so a start completed on this tick sees the phase
     * already updated.
     */
    protected void update(int deltaTime) {
        this.advancePhase(deltaTime);
        this.onTaskFinished(deltaTime);
    }

    protected boolean isReady() {
        return true;
    }

    protected void onRelease() {
    }

    protected boolean isInfinite() {
        return false;
    }

    protected void setEnabled(boolean flag) {
        this.setActive(flag);
    }

    /**
     * Starting and resuming both resynchronize the phase with the config flags.
     */
    protected void onStart() {
        this.syncPhaseWithConfig();
    }

    protected void onResume() {
        this.syncPhaseWithConfig();
    }

    /**
     * Input is refused only when the mask has any of bits 1 to 4 set (30) while a task exists;
     * with a task, mask 2 is refused and mask 1 accepted.
     */
    protected boolean acceptsInput(int inputMask) {
        return (inputMask & 30) != 0 && this.hasTask() ? false : true;
    }

    /**
     * Clears activeTask only when it is the task given, which lets the next update finish the
     * pending start.
     */
    public void apply(BaseEffect task) {
        if (this.activeTask == task) {
            this.activeTask = null;
        }
    }

    @Override
    public void reuse() {
    }

    /**
     * releaseResources runs last because it drops host and driver.
     */
    @Override
    public void recycle() {
        this.releaseTracks();
        this.releasePath();
        this.releaseEmitter();
        this.releaseResources();
    }

    @Override
    public abstract void delete();
}
