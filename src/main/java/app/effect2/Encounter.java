package app.effect2;

import app.effect2.data.FrameEntry;
import app.effect2.data.LayerEntry;
import app.effect2.data.NodeEntry;
import app.graphics.StepState;
import app.scene.SteerableTarget;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;
import neat.crypt.PacketCodec;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Placement;
import neat.geom.linear.Placement;
import neat.geom.pose.Projector;
import neat.system.ObjectPool;

public class Encounter extends EffectBase {
    private static final int STATE_IDLE = 0;
    private static final int STATE_WARMUP = 1;
    private static final int STATE_RUN = 2;
    private static final int STATE_COOLDOWN = 3;
    private static final int STATE_CHARGE = 10;
    private static final int STATE_DONE = 11;
    private static final int STATE_FINISH = 20;

    private static final Fixed ZERO = Fixed.of(0);
    private static final Fixed TEN = Fixed.of(10);
    private static final Fixed HUNDRED = Fixed.of(100);
    private static final int LEVEL_0 = 0;
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_4 = 4;

    private static final int FADE_IN_MS = 400;
    private static final int PAUSE_MS = 200;
    private static final int FADE_OUT_MS = 1500;
    private static final int RECOVER_MS = 200;
    private static final int DECAY_MS = 3000;

    private static final int BASE_LOW_VALUE = 60;
    private static final int BASE_MID_VALUE = 80;
    private static final int BASE_HIGH_VALUE = 80;
    private static final int MAX_LEVEL_VALUE = 95;

    private static final int THRESHOLD_VALUE = 70;
    private static final float MIN_ALPHA = 0.1f;
    private static final int FULL_ALPHA_VALUE = 100;
    private static final float FULL_SCALE = 1.0f;

    private static ObjectPool POOL;

    private boolean active;
    private int state;
    private int stateTime;
    private Fixed progress = null;
    private Fixed target = null;
    private Fixed accumulator = null;
    private Fixed levelCounter = null;
    private Fixed scratch = null;
    private Fixed startPosition = null;
    private ObjectList firstLayer = null;
    private ObjectList secondLayer = null;
    private Fixed lastTarget = null;
    private boolean layoutDirty;
    private ObjectList thirdLayer = null;
    private boolean fadeDirty;
    private int phase;
    private int phaseTime;
    private float fade;
    private Fixed animValue = null;
    private float fadeInAmount;
    private float fadeOutAmount;
    private ByteSource handle = null;
    private int handleDelay;
    private int handleCountdown;


    /** Advances the state, the fade and the handle timer by the given milliseconds. */
    public void tick(int ms) {
        updateState(ms);
        updateFade(ms);
        countDown(ms);
    }

    /** Applies pending layout and fade changes. */
    public void finishFrame() {
        flush();
        commit();
    }


    /** Sets if this node is active. */
    public void setActive(boolean value) {
        if (active == value) {
            return;
        }

        active = value;
        refreshAll();
    }

    /** Tells if the effect is active and not idle. */
    private boolean isRunning() {
        return active && state != STATE_IDLE;
    }

    /** Refreshes the first layer and marks the other layers dirty. */
    private void refreshAll() {
        updateFirstLayer();
        markLayoutDirty();
        markFadeDirty();
    }

    public void onIdle() {
    }


    /** Loads all the data needed to show this effect. */
    public void load(StepState stepState) {
        clearAll();

        buildFirstLayer(stepState);
        buildSecondLayer(stepState);
        buildThirdLayer(stepState);
        bindHandle(stepState);
        resetStage(stepState);

        setPosition(getPath().getTail());
    }

    /** Clears all the data for this effect. */
    private void clearAll() {
        releaseProgress();
        releaseFirstLayer();
        releaseSecondLayer();
        releaseThirdLayer();
        releaseHandle();
    }

    /** Writes the state as a memento. */
    public void saveState(ReportBuilder report) {
        writeState(report);
    }

    /** Reads the state back from where it was saved. */
    public boolean loadState(ObjectIterator codec) {
        boolean errored = false;

        if (codec.hasNext() && !readState(codec)) {
            errored = true;
        }

        refreshAll();
        return !errored;
    }


    /** Allocates the progress values and the start position. */
    private void resetStage(StepState stepState) {
        releaseProgress();
        stateTime = 0;
        progress = Fixed.create();
        target = Fixed.create();
        target.copy(ZERO);
        accumulator = Fixed.create();
        levelCounter = Fixed.create();
        scratch = Fixed.create();
        startPosition = Fixed.create();

        SplinePath path = getPath();
        if (path == null) {
            throw new RuntimeException(STRINGS[0]);
        }

        startPosition.assign(path.getTail());
        startPosition.adjust((long) stepState.startOffset);
    }

    /** Resets the state and frees the progress values. */
    private void releaseProgress() {
        state = STATE_IDLE;

        if (progress != null) {
            progress.delete();
            progress = null;
        }

        if (target != null) {
            target.delete();
            target = null;
        }

        if (accumulator != null) {
            accumulator.delete();
            accumulator = null;
        }

        if (levelCounter != null) {
            levelCounter.delete();
            levelCounter = null;
        }

        if (scratch != null) {
            scratch.delete();
            scratch = null;
        }

        if (startPosition != null) {
            startPosition.delete();
            startPosition = null;
        }
    }

    /** Starts the encounter animation. */
    public void start() {
        state = STATE_WARMUP;
        stateTime = 0;
        progress.copy(target);
        target.copy(ZERO);
        accumulator.set(0L);
        refreshAll();
    }

    /** Starts charging up this effect. */
    public void clean() {
        state = STATE_CHARGE;
        stateTime = 0;
        refreshAll();
    }

    /** Sets the target to the current progress. */
    public void reset() {
        target.copy(progress);
    }

    /** Restarts the animation up from wherever it was. */
    public void advance() {
        start();
    }

    /** Tells if the charge has finished. */
    public boolean isComplete() {
        return state == STATE_DONE;
    }

    /** Starts the finale state. */
    public void finish() {
        state = STATE_FINISH;
        stateTime = 0;
        addToLevel(progress, LEVEL_1);
        refreshAll();
    }


    /** Marks it as ready to run. */
    public void update() {
        if (state == STATE_WARMUP) {
            state = STATE_RUN;
            stateTime = 0;
        }
    }

    /** Refreshes the board and the fade amounts. */
    public void refresh() {
        board.refreshPage();
        updateAnimation();
    }

    /** Controls the effect state. */
    public void updateState(int ms) {
        if (state == STATE_IDLE) {
            return;
        }

        if (state == STATE_WARMUP && !board.isReady()) {
            return;
        }

        stateTime += ms;

        switch (state) {
            case STATE_WARMUP:
                if (stateTime >= 6000) {
                    state = STATE_RUN;
                    stateTime = 0;
                }
                break;

            case STATE_RUN:
                if (stepSpring(levelCounter, Fixed.rawOf(8, 0), ms)) {
                    state = STATE_COOLDOWN;
                }
                break;

            case STATE_COOLDOWN:
                stepSpring(levelCounter, Fixed.rawOf(2, 0), ms);
                break;

            case STATE_CHARGE:
                boolean finished = stepSpring(ZERO, Fixed.rawOf(15, 0), ms);
                if (stateTime >= 5000) {
                    finished = true;
                }
                if (finished) {
                    state = STATE_DONE;
                }
                break;

            case STATE_FINISH:
                stepSpring(HUNDRED, Fixed.rawOf(10, 0), ms);
                break;
        }

        updateSecondLayer();
        setTarget(progress);
    }

    /** Moves the progress toward the target; returns true once it is reached. */
    private boolean stepSpring(Point target, Fixed rate, int ms) {
        if (progress.matches(target)) {
            accumulator.set(0L);
            return true;
        }

        Fixed displacement = Fixed.create();
        displacement.assign(target).subtract(progress);

        Fixed direction = Fixed.create();
        if (displacement.isPositive()) {
            direction.set(1L);
        } else {
            direction.set(-1L);
        }

        displacement.multiply(direction);
        accumulator.multiply(direction);

        Fixed influence = Fixed.create();
        influence.set(rate);
        influence.scaleBy(ms);
        influence.divideBy(100000L);
        influence.add(accumulator);

        Fixed maxInfluence = Fixed.create();
        maxInfluence.copy(displacement);
        maxInfluence.scaleBy(rate);
        if (maxInfluence.isBelow(rate)) {
            maxInfluence.set(rate);
        }
        maxInfluence.divideBy(1000L);

        if (influence.isGreater(maxInfluence)) {
            accumulator.copy(maxInfluence);
        } else {
            accumulator.copy(influence);
        }

        influence.delete();
        maxInfluence.delete();

        Fixed offset = Fixed.create();
        offset.copy(accumulator);
        offset.scaleBy(ms);
        displacement.subtract(offset);
        offset.delete();

        if (displacement.isNegative()) {
            displacement.set(0L);
            accumulator.set(0L);
        }

        displacement.multiply(direction);
        accumulator.multiply(direction);
        progress.assign(target);
        progress.subtract(displacement);

        direction.delete();
        displacement.delete();

        return progress.equals(target);
    }

    /** Adjusts the level to the proper scale. */
    public void collect(int idx, int count) {
        if (count != 0 && idx != 0) {
            if (idx >= count) {
                levelCounter.copy(HUNDRED);
            } else {
                levelCounter.copy(HUNDRED).subtract(TEN);
                levelCounter.scaleBy(idx - 1).divideBy(count);
                levelCounter.add(TEN);
            }
        } else {
            levelCounter.copy(TEN);
        }
    }

    /** Returns the stored start position. */
    public Point getStartPosition() {
        if (startPosition == null) {
            return getPath().getTail();
        }

        return startPosition;
    }


    /** Writes all this data out. */
    private void writeState(ReportBuilder report) {
        report.appendKey(",");
        report.appendInt(state);
        report.appendKey(",");
        report.appendInt(stateTime);
        report.appendKey(",");
        report.appendLong(progress.getRaw());
    }

    /** Reads this data back in. */
    private boolean readState(ObjectIterator codec) {
        boolean errored = false;

        if (codec.hasNext()) {
            state = PacketCodec.parseInt((ByteSource) codec.next(), 0);
            if (!codec.hasNext()) {
                errored = true;
            } else {
                stateTime = PacketCodec.parseInt((ByteSource) codec.next(), stateTime);
                if (!codec.hasNext()) {
                    errored = true;
                } else {
                    long value = PacketCodec.parseLong((ByteSource) codec.next(), progress.getRaw());
                    progress.setRaw(value);

                    switch (state) {
                        default:
                            break;
                    }
                }
            }
        }

        return !errored;
    }


    /** Builds out the first layer of this animation. */
    private void buildFirstLayer(StepState stepState) {
        releaseFirstLayer();

        if (stepState.layerEntries != null) {
            int count = stepState.layerEntries.size();
            firstLayer = ObjectList.obtain();
            firstLayer.ensureCapacity(count);

            for (int i = 0; i < count; ++i) {
                LayerEntry vent = (LayerEntry) stepState.layerEntries.get(i);
                ColorSlot slot = ColorSlot.obtain();
                firstLayer.add(slot);

                if (vent.effect != null) {
                    slot.effect = board.getEngine().createEffect(vent.effect);
                    slot.effect.setVisible(false);
                }
                slot.flagged = vent.flagged;
                slot.timer.set((long) vent.timer);

                if (vent.transform != null) {
                    slot.matrix = vent.transform.toPose();
                } else {
                    slot.matrix = Placement.create();
                }
            }
        }

        updateFirstLayer();
    }

    /** Releases the first layer. */
    private void releaseFirstLayer() {
        if (firstLayer != null) {
            firstLayer.destroyAll();
            firstLayer.delete();
            firstLayer = null;
        }
    }

    /** Updates the first layer. */
    private void updateFirstLayer() {
        if (firstLayer == null) {
            return;
        }

        ObjectIterator it = firstLayer.iterator();
        while (it.hasNext()) {
            ColorSlot slot = (ColorSlot) it.next();
            if (slot.effect == null) {
                continue;
            }
            if (!isRunning()) {
                slot.effect.setVisible(false);
                continue;
            }

            Fixed currentTime = Fixed.create();
            currentTime.assign(getElapsed());

            Placement matrix = Placement.create();

            Placement pose = Placement.create();
            pose.rotation.copy(slot.matrix.rotation);
            pose.scale.copy(slot.matrix.scale);

            Fixed normalized = Fixed.wrap(currentTime).normalize();
            Projector proj = Projector.create();
            proj.setFrom(normalized);
            normalized.delete();
            pose.apply(proj);
            proj.delete();

            matrix.rotation.copy(pose.rotation);
            matrix.scale.copy(pose.scale);
            matrix.offset.copy(slot.matrix.offset);
            pose.delete();

            matrix.apply(getTransform());

            if (slot.flagged) {
                Fixed time = Fixed.create();
                time.add(slot.timer);
                time.add(currentTime);
                slot.effect.setTime(time);
                time.delete();
            }

            slot.effect.setMatrix(matrix);
            slot.effect.setVisible(true);

            currentTime.delete();
            matrix.delete();
        }

        it.delete();
    }

    /** Builds out the second visual layer. */
    private void buildSecondLayer(StepState stepState) {
        releaseSecondLayer();

        if (stepState.nodeEntries != null) {
            int count = stepState.nodeEntries.size();
            secondLayer = ObjectList.obtain();
            secondLayer.ensureCapacity(count);

            for (int i = 0; i < count; ++i) {
                NodeEntry puff = (NodeEntry) stepState.nodeEntries.get(i);
                PulseSlot slot = PulseSlot.obtain();
                secondLayer.add(slot);

                if (puff.effect != null) {
                    slot.effect = board.getEngine().createEffect(puff.effect);
                    slot.effect.setVisible(false);
                }

                slot.baseTime.set((long) puff.baseTime);

                if (puff.transform != null) {
                    slot.matrix = puff.transform.toPose();
                } else {
                    slot.matrix = Placement.create();
                }

                if (puff.minValue != null) {
                    slot.minValue = puff.minValue.toFixed();
                } else {
                    slot.minValue = Fixed.of(0);
                }

                if (puff.maxValue != null) {
                    slot.maxValue = puff.maxValue.toFixed();
                } else {
                    slot.maxValue = Fixed.of(0);
                }

                slot.limit.copy(slot.minValue);
            }

            lastTarget = Fixed.create();
            lastTarget.set(-1L);
        }

        markLayoutDirty();
    }

    /** Releases the second layer. */
    private void releaseSecondLayer() {
        if (secondLayer != null) {
            secondLayer.destroyAll();
            secondLayer.delete();
            secondLayer = null;
        }

        if (lastTarget != null) {
            lastTarget.delete();
            lastTarget = null;
        }
    }

    /** Marks the layout positions as needing to be updated. */
    private void markLayoutDirty() {
        layoutDirty = true;
    }

    /** Updates the second layer positions. */
    private void applyLayout() {
        if (!layoutDirty) {
            return;
        }

        layoutDirty = false;
        if (secondLayer == null) {
            return;
        }
        ObjectIterator it = secondLayer.iterator();
        while (it.hasNext()) {
            PulseSlot slot = (PulseSlot) it.next();
            if (!isRunning()) {
                if (slot.effect != null) {
                    slot.effect.setVisible(false);
                }
                continue;
            }

            Fixed currentTime = Fixed.create();
            currentTime.assign(getElapsed());

            Placement matrix = Placement.create();

            Placement pose = Placement.create();
            pose.rotation.copy(slot.matrix.rotation);
            pose.scale.copy(slot.matrix.scale);

            Fixed normalized = Fixed.wrap(currentTime).normalize();
            Projector proj = Projector.create();
            proj.setFrom(normalized);
            normalized.delete();
            pose.apply(proj);
            proj.delete();

            matrix.rotation.copy(pose.rotation);
            matrix.scale.copy(pose.scale);
            matrix.offset.copy(slot.matrix.offset);
            pose.delete();

            matrix.apply(getTransform());

            Fixed tmp = Fixed.create();
            Fixed range = Fixed.create();

            range.copy(HUNDRED).subtract(ZERO);

            Fixed span = Fixed.create();
            span.copy(slot.maxValue).subtract(slot.minValue);

            // Interpolates between the slot's min and max by the last target.
            tmp.copy(lastTarget).subtract(ZERO);
            tmp.multiply(span).divide(range);
            tmp.add(slot.minValue);

            range.delete();
            span.delete();

            if (slot.minValue.isZero()) {
                if (tmp.isLess(slot.limit)) {
                    tmp.copy(slot.limit);
                }
            } else {
                if (tmp.isGreater(slot.limit)) {
                    tmp.copy(slot.limit);
                }
            }

            slot.value.copy(tmp);

            tmp.add(slot.baseTime);
            tmp.add(currentTime);
            if (slot.effect != null) {
                slot.effect.setTime(tmp);
                slot.effect.setMatrix(matrix);
                slot.effect.setVisible(true);
            }
            tmp.delete();

            currentTime.delete();
            matrix.delete();
        }

        it.delete();
    }

    /** Stores a new target for the second layer and marks it dirty. */
    private void setTarget(Point point) {
        if (secondLayer == null) {
            return;
        }

        if (lastTarget.equals(point)) {
            return;
        }

        lastTarget.assign(point);
        markLayoutDirty();
    }

    /** Updates the second layer limits from the registry. */
    private void updateSecondLayer() {
        if (secondLayer == null) {
            return;
        }

        EffectRegistry node = board.findFrontLayer(getIndex());
        if (node == null) {
            return;
        }

        ObjectIterator it = secondLayer.iterator();

        while (it.hasNext()) {
            PulseSlot entry = (PulseSlot) it.next();

            Fixed tmp = Fixed.create();
            tmp.copy(entry.matrix.rotation);
            tmp.copy(getTimeBase());

            Fixed level = Fixed.create();
            if (!node.getLevelAt(level, tmp)) {
                level.copy(entry.minValue);
            } else {
                Fixed span = Fixed.create();
                span.copy(entry.maxValue).subtract(entry.minValue);

                if (span.isPositive()) {
                    level.add(entry.minValue);
                    if (level.isGreater(entry.maxValue)) {
                        level.copy(entry.maxValue);
                    }
                } else {
                    level.negate();
                    level.add(entry.minValue);
                    if (level.isLess(entry.maxValue)) {
                        level.copy(entry.maxValue);
                    }
                }

                span.delete();
            }

            if (!entry.limit.sameAs(level)) {
                entry.limit.copy(level);
                markLayoutDirty();
            }

            level.delete();
            tmp.delete();
        }

        it.delete();
    }

    /** Finds the highest time from the registry for the second layer; returns false if none. */
    public boolean findTarget(Fixed time, EffectRegistry registry) {
        time.set(1L);

        if (registry == null) {
            return false;
        }

        if (secondLayer == null) {
            return false;
        }

        boolean noneFound = true;
        ObjectIterator it = secondLayer.iterator();

        while (it.hasNext()) {
            PulseSlot slot = (PulseSlot) it.next();

            Fixed tmp = Fixed.create();
            tmp.copy(slot.matrix.rotation);
            tmp.copy(getTimeBase());

            Fixed candidate = Fixed.create();
            if (registry.getTimeAt(candidate, tmp)) {
                if (candidate.isGreater(time) || noneFound) {
                    time.copy(candidate);
                    noneFound = false;
                }
            }

            candidate.delete();
            tmp.delete();
        }

        it.delete();
        return !noneFound;
    }

    /** Applies pending layout changes. */
    public void flush() {
        applyLayout();
    }

    /** Computes the lowest (negative idx), highest (positive idx) or average level of the second layer. */
    private void addToLevel(Fixed level, int idx) {
        if (secondLayer == null || level == null) {
            return;
        }

        if (idx < 0) {
            level.copy(HUNDRED);
        } else if (idx > 0) {
            level.copy(ZERO);
        } else {
            level.set(0L);
        }

        ObjectIterator it = secondLayer.iterator();
        int count = 0;

        while (it.hasNext()) {
            PulseSlot slot = (PulseSlot) it.next();

            Fixed counter = Fixed.create();
            counter.copy(slot.maxValue).subtract(slot.minValue);

            Fixed scale = Fixed.create();
            scale.copy(HUNDRED).subtract(ZERO);

            Fixed temp = Fixed.create();
            temp.copy(slot.value);
            temp.subtract(slot.minValue);
            if (counter.isZero()) {
                // A slot without a range stands at its low end.
                temp.set(0L);
            } else {
                temp.multiply(scale).divide(counter);
            }
            temp.add(ZERO);

            if (idx < 0) {
                if (temp.isLess(level)) {
                    level.copy(temp);
                }
            } else if (idx > 0) {
                if (temp.isGreater(level)) {
                    level.copy(temp);
                }
            } else {
                level.add(temp);
                ++count;
            }

            temp.delete();
            counter.delete();
            scale.delete();
        }

        it.delete();
        if (idx == 0 && count > 0) {
            level.divideBy((long) count);
        }
    }

    /** Builds the third layer. */
    private void buildThirdLayer(StepState stepState) {
        releaseThirdLayer();

        if (stepState.frameEntries != null) {
            int count = stepState.frameEntries.size();
            thirdLayer = ObjectList.obtain();
            thirdLayer.ensureCapacity(count);

            for (int i = 0; i < count; ++i) {
                FrameEntry entry = (FrameEntry) stepState.frameEntries.get(i);
                FadeSlot slot = FadeSlot.obtain();
                thirdLayer.add(slot);

                if (entry.effect != null) {
                    slot.effect = board.getEngine().createEffect(entry.effect);
                    slot.effect.setVisible(false);
                }

                if (entry.transform != null) {
                    slot.matrix = entry.transform.toPose();
                } else {
                    slot.matrix = Placement.create();
                }
            }
        }

        phase = 0;
        phaseTime = 0;
        fade = 0.0f;
        animValue = Fixed.create();
        fadeInAmount = 0.0f;
        fadeOutAmount = 0.0f;
        markFadeDirty();
    }

    /** Releases the third layer. */
    private void releaseThirdLayer() {
        if (thirdLayer != null) {
            thirdLayer.destroyAll();
            thirdLayer.delete();
            thirdLayer = null;
        }

        if (animValue != null) {
            animValue.delete();
            animValue = null;
        }
    }

    /** Marks the fade effect positions as needing an update. */
    private void markFadeDirty() {
        fadeDirty = true;
    }

    /** Updates the fade effect positions. */
    private void applyFade() {
        if (!fadeDirty) {
            return;
        }

        fadeDirty = false;
        if (thirdLayer == null) {
            return;
        }

        float baseAlpha = fade * fadeOutAmount;
        if (baseAlpha < 0.0f) {
            baseAlpha = 0.0f;
        } else if (baseAlpha > 1.0f) {
            baseAlpha = 1.0f;
        }

        float fadeAlpha = fade * fadeInAmount + fadeInAmount;
        if (fadeAlpha < 0.0f) {
            fadeAlpha = 0.0f;
        } else if (fadeAlpha > 1.0f) {
            fadeAlpha = 1.0f;
        }

        ObjectIterator it = thirdLayer.iterator();
        while (it.hasNext()) {
            FadeSlot slot = (FadeSlot) it.next();
            if (slot.effect == null) {
                continue;
            }
            if (!isRunning() || (baseAlpha == 0.0f && fadeAlpha == 0.0f)) {
                slot.effect.setVisible(false);
                continue;
            }

            Fixed currentTime = Fixed.create();
            currentTime.assign(getElapsed());

            Placement matrix = Placement.create();

            Placement pose = Placement.create();
            pose.rotation.copy(slot.matrix.rotation);
            pose.scale.copy(slot.matrix.scale);

            Fixed normalized = Fixed.wrap(currentTime).normalize();
            Projector proj = Projector.create();
            proj.setFrom(normalized);
            normalized.delete();
            pose.apply(proj);
            proj.delete();

            matrix.rotation.copy(pose.rotation);
            matrix.scale.copy(pose.scale);
            matrix.offset.copy(slot.matrix.offset);
            pose.delete();

            matrix.apply(getTransform());
            slot.effect.setMatrix(matrix);
            slot.effect.setVisible(true);

            if (slot.effect instanceof SteerableTarget) {
                SteerableTarget steer = (SteerableTarget) slot.effect;
                steer.setKey(0, fadeAlpha, -1.0f);
                steer.setKey(1, fadeAlpha, 1.0f);
                steer.setKey(2, baseAlpha, 1.0f);
            }

            currentTime.delete();
            matrix.delete();
        }

        it.delete();
    }

    /** Reads the level from the registry, starts a fade cycle and fires the handle. */
    private void updateAnimation() {
        if (thirdLayer == null) {
            return;
        }

        EffectRegistry registry = board.findFrontLayer(getIndex());
        if (registry == null) {
            return;
        }

        if (!registry.getLevel(animValue)) {
            animValue.set(0L);
        }

        switch (phase) {
            case 0:
            case 3:
            case 4:
                phase = 1;

                Fixed tmp = Fixed.create();
                tmp.copy(animValue).minus(BASE_LOW_VALUE);
                tmp.divideBy(20L);
                fadeInAmount = tmp.toFloat();
                if (fadeInAmount < 0.0f) {
                    fadeInAmount = 0.0f;
                } else if (fadeInAmount > 1.0f) {
                    fadeInAmount = 1.0f;
                }
                tmp.delete();

                Fixed tmp2 = Fixed.create();
                tmp2.copy(animValue).minus(BASE_MID_VALUE);
                tmp2.divideBy(15L);
                fadeOutAmount = tmp2.toFloat();
                if (fadeOutAmount < 0.0f) {
                    fadeOutAmount = 0.0f;
                } else if (fadeOutAmount > 1.0f) {
                    fadeOutAmount = 1.0f;
                }
                tmp2.delete();

                handleDelay(animValue);
                break;
        }
    }

    /** Updates the fade effect amount. */
    private void updateFade(int ms) {
        if (fadeInAmount > 0.0f && (phase == 0 || phase == 4)) {
            fadeInAmount -= ms / ((float) DECAY_MS);
            if (fadeInAmount <= 0.0f) {
                fadeInAmount = 0.0f;
            }

            markFadeDirty();
        }

        switch (phase) {
            case 0:
                return;

            case 1:
                fade += ms / ((float) FADE_IN_MS);
                if (fade >= 1.0f) {
                    fade = 1.0f;
                    phase = 2;
                    phaseTime = 0;
                }
                break;

            case 2:
                phaseTime += ms;
                if (phaseTime >= PAUSE_MS) {
                    phase = 3;
                }
                break;

            case 3:
                fade -= ms / ((float) FADE_OUT_MS);
                if (fade <= 0.0f) {
                    fade = 0.0f;
                    phase = 4;
                    phaseTime = 0;
                }
                break;

            case 4:
                phaseTime += ms;
                if (phaseTime >= RECOVER_MS) {
                    phase = 0;
                }
                break;
        }

        markFadeDirty();
    }

    /** Applies pending fade changes. */
    public void commit() {
        applyFade();
    }


    /** Fetches a handle and gets it ready. */
    private void bindHandle(StepState stepState) {
        releaseHandle();
        handle = board.lookupNode(stepState.handleSource);
        handleDelay = stepState.handleDelay;
        handleCountdown = 0;
    }

    /** Recycles the current handle. */
    private void releaseHandle() {
        board.removeNode(handle);
        handle = null;
    }

    /** Fires the handle at a level scaled from the factor, unless it is cooling down or below the threshold. */
    private void handleDelay(Fixed factor) {
        if (handleCountdown > 0) {
            return;
        }

        if (factor.isBelow(THRESHOLD_VALUE)) {
            return;
        }

        float val;
        if (factor.isAbove(FULL_ALPHA_VALUE)) {
            val = FULL_SCALE;
        } else {
            float scale = MIN_ALPHA;
            scale += (1.0f - MIN_ALPHA) * ((factor.toFloat() - THRESHOLD_VALUE) / (FULL_ALPHA_VALUE - THRESHOLD_VALUE));
            val = scale;
        }

        board.setWeight(handle, val);
        board.selectAny(handle);
        handleCountdown = handleDelay;
    }

    /** Decreases the handle cooldown timer. */
    private void countDown(int ms) {
        if (handleCountdown > 0) {
            handleCountdown -= ms;
            if (handleCountdown < 0) {
                handleCountdown = 0;
            }
        }
    }


    protected void onDetach() {
        super.onDetach();
        refreshAll();
    }


    /** Takes an encounter from the pool. */
    public static Encounter obtain(Board board) {
        Encounter encounter = (Encounter) POOL.obtain();
        encounter.board = board;
        return encounter;
    }

    /** Returns the encounter to the pool. */
    public void delete() {
        POOL.release(this);
    }

    /** Resets the encounter for reuse. */
    public void reuse() {
        super.reuse();
        active = false;
    }

    /** Frees all data and detaches from the board. */
    public void recycle() {
        clearAll();
        board.removeStep(this);
        board = null;
        super.recycle();
    }

    private static Class cachedClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    private static String[] STRINGS;

    static {
        String[] strings = new String[2];

        final char[] chars0 = "Tw\u000C'XNp\u000C8W\u001AlD2\u0019IlI'\u001EI8_;VN".toCharArray();
        for (int i = 0, ii = chars0.length; i < ii; ++i) {
            char c = chars0[i];
            final int mod = i % 5;
            final int xor;

            switch (mod) {
                case 0: xor = 58; break;
                case 1: xor = 24; break;
                case 2: xor = 44; break;
                case 3: xor = 87; break;
                default: xor = 57; break;
            }

            c ^= xor;
            chars0[i] = c;
        }
        strings[0] = new String(chars0).intern();

        final char[] chars1 = "[h\\y\\\\~I4M\u00086i9ZUmB#\\H".toCharArray();
        for (int i = 0, ii = chars1.length; i < ii; ++i) {
            char c = chars1[i];
            final int mod = i % 5;
            final int xor;

            switch (mod) {
                case 0: xor = 58; break;
                case 1: xor = 24; break;
                case 2: xor = 44; break;
                case 3: xor = 87; break;
                default: xor = 57; break;
            }

            c ^= xor;
            chars1[i] = c;
        }
        strings[1] = new String(chars1).intern();

        STRINGS = strings;

        POOL = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(STRINGS[1])));
    }
}
