package app.effect2;

import app.game.Channel;
import app.Profile;
import app.effect2.data.AutoPlayData;
import app.effect2.data.AwardData;
import app.effect2.data.BoardData;
import app.graphics.Drawer;
import app.graphics.StepState;
import core.base.Context;
import core.events.CacheAccessor;
import core.events.Drawable;
import core.events.Focusable;
import core.events.Steppable;
import core.events.Touchable;
import core.events.Updatable;
import neat.crypt.ByteSource;
import neat.crypt.ItemArray;
import neat.crypt.LinkedItems;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.SlotList;
import neat.dump.Dumpable;
import neat.dump.Handle;
import neat.geom.Fixed;

public class Board extends Channel implements CacheAccessor, Updatable, Steppable, Drawable, Focusable, Touchable, InteractionListener, Sized, TransitionListener {
    public static final Fixed EMPTY_BOUNDS;
    private static final int SLOT_COUNT = 4;
    public static final int TICKS_PER_SECOND = 30;
    public static final boolean DEBUG;
    private int phase;
    private Fixed bounds = null;
    private boolean paused;
    private Item infoBox = null;
    private ObjectList blockList = null;
    private SlotList handleList = null;
    private SlotList cellList = null;
    private Stage display = null;
    private ItemArray frameList = null;
    private Clock activeEdit = null;
    private TextLayout engine = null;
    private ByteSource lastSelection = null;
    private SlotList dirtyNodes = null;
    private boolean trackingBest;
    private int clearCount;
    private ByteSource cursor = null;
    private int bestChain;
    private int bestBonusCount;
    private int bestSpecialCount;
    private boolean counting;
    private boolean changed;
    private ByteSource startState = null;
    private long startTime;
    private int elapsedMillis;
    private int auxTime;
    private int scoreGained;
    private int auxScore;
    private int chainCount;
    private int maxChain;
    private int bonusCount;
    private int specialCount;
    private int markCount;
    private int health;
    private int startScore;
    private boolean assisted;
    private int unassistedStreak;
    private int flawlessCount;
    private boolean markMissed;
    private int clearedModes;
    private boolean specialClear;
    private FadeAnimator awardAnimator = null;
    private AutoPlayController acceptor = null;
    private Animator animator = null;
    private LinkedItems listeners = null;
    private ObjectList cachedPath = null;
    private EnvelopeEffect envelope = null;
    private boolean moveActive;
    private SlotList cursor2 = null;
    private boolean moveStarted;
    private int moveIndex;
    private ByteSource lastMove = null;
    private ByteSource nextMove = null;
    private int moveCount;
    private boolean moveDone;
    private int moveFrom;
    private int moveTo;
    private boolean moveLocked;
    private ResultState resultState = null;
    private boolean dirtyFlag;
    private boolean clipped;
    private boolean bonusActive;
    private LinkedItems keyRegistry = null;
    private Drawer drawer = null;
    private boolean drawerVisible;
    private EffectController camera = null;
    private Button button = null;
    private boolean cameraEnabled;

    private void resetEngine() {
        if (engine == null) return;
        if (lastSelection != null) {
            lastSelection.delete();
            lastSelection = null;
        }
        engine.flush();
        engine.refresh();
        engine.resetFrames();
    }

    private ByteSource engineState() {
        if (engine == null) return null;
        return engine.getCursorKey();
    }

    private boolean applyState(ByteSource state) {
        if (engine == null) return false;
        return engine.onKey(state);
    }

    public void onReady() {
    }

    private void flushEngine() {
        if (engine != null) {
            engine.refresh();
        }
    }

    private void attachStep(Handle handle, int index) {
        if (index < 0) {
            throw new RuntimeException(messageKeys[18] + index);
        }

        if (handle == null) {
            return;
        }

        StepState state = (StepState) handle.get();
        if (state == null) {
            throw new RuntimeException(messageKeys[35] + handle);
        }

        Encounter step = Encounter.obtain(this);
        step.setIndex(index);
        step.load(state);
        state.delete();

        handle.release();

        step.setActive(true);
        if (index < dirtyNodes.size()) {
            if (dirtyNodes.get(index) != null) {
                throw new RuntimeException(messageKeys[36]);
            }
        }
        dirtyNodes.set(index, step);
    }

    private void clearSteps() {
        dirtyNodes.clear();
    }

    final void removeStep(Encounter step) {
        dirtyNodes.remove(step.getIndex());
    }

    private void applyToSteps(int value) {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.apply(value);
        }
        iter.delete();
    }

    private void resetSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.reset();
        }
        iter.delete();
    }

    public Encounter getStep(int index) {
        if ((index < 0) || (index >= dirtyNodes.size())) {
            return null;
        }
        return ((Encounter) dirtyNodes.get(index));
    }

    public void finishSteps() {
        collectSteps();
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.finish();
        }
        iter.delete();
    }

    public void updateSteps() {
        collectSteps();
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.update();
        }
        iter.delete();
    }

    public void advanceSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.advance();
        }
        iter.delete();
    }

    private void pauseSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.pause();
        }
        iter.delete();
    }

    private void resumeSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.resume();
        }
        iter.delete();
    }

    public void collectSteps() {
        int x = countEditItems(false);
        int y = getEditCount();
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.collect(x, y);
        }
        iter.delete();
    }

    private void cleanSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.clean();
        }
        iter.delete();
    }

    private boolean allStepsDone() {
        boolean result = true;
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            result &= step.isDone();
        }
        iter.delete();
        return result;
    }

    private void startSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.start();
        }
        iter.delete();
    }

    private void tickSteps() {
        ObjectIterator iter = dirtyNodes.iterator();
        while (iter.hasNext()) {
            Encounter step = (Encounter) iter.next();
            step.tick();
        }
        iter.delete();
    }

    private ByteSource encodeSteps() {
        ReportBuilder builder = ReportBuilder.obtain();
        builder.appendBoolean(dirtyNodes != null);
        if (dirtyNodes != null) {
            ObjectIterator iter = dirtyNodes.iterator();
            while (iter.hasNext()) {
                Encounter step = (Encounter) iter.next();
                builder.appendText(",");
                builder.appendInt(step.getIndex());
                step.encode(builder);
            }
            iter.delete();
            builder.appendText(",");
            builder.appendInt(-1);
        }
        return builder.build();
    }

    private boolean decodeSteps(ByteSource data) {
        if (data == null) {
            return true;
        }

        ObjectList dataList = PacketCodec.split(data, ',');
        if (dataList == null) {
            return false;
        }

        boolean errorFound = false;
        ObjectIterator iter = dataList.iterator();

        if (iter.hasNext()) {
            ByteSource flagData = (ByteSource) iter.next();
            boolean flag = dirtyNodes != null;
            if (flag != PacketCodec.parseBoolean(flagData, flag)) {
                errorFound = true;
            } else {
                while (iter.hasNext()) {
                    ByteSource codeData = (ByteSource) iter.next();
                    int code = PacketCodec.parseInt(codeData, -1);
                    if (code < 0) {
                        break;
                    }
                    Encounter step = getStep(code);
                    if (step == null) {
                        errorFound = true;
                        break;
                    }
                    if (!step.decode(iter)) {
                        errorFound = true;
                        break;
                    }
                }
            }
        }

        collectSteps();
        iter.delete();
        dataList.clear();
        dataList.delete();
        return !errorFound;
    }

    private void clearAllStats() {
        stopTracking();
        clearStats();
    }

    private void stopTracking() {
        clearStats();
        trackingBest = false;
    }

    private void clearStats() {
        clearRunStats();
        trackingBest = false;
        clearCount = 0;
        if (cursor != null) {
            cursor.delete();
            cursor = null;
        }
        bestChain = 0;
        bestBonusCount = 0;
        bestSpecialCount = 0;
        assisted = false;
        unassistedStreak = 0;
        flawlessCount = 0;
        markMissed = false;
        clearedModes = 0;
        specialClear = false;
    }

    private void clearRunStats() {
        counting = false;
        changed = false;
        if (startState != null) {
            startState.delete();
            startState = null;
        }
        startTime = 0L;
        elapsedMillis = 0;
        auxTime = 0;
        chainCount = 0;
        maxChain = 0;
        bonusCount = 0;
        specialCount = 0;
        markCount = 0;
        health = 100;
        scoreGained = 0;
        auxScore = 0;
        startScore = 0;
    }

    private void startTracking() {
        clearStats();
        trackingBest = true;
    }

    private void beginRun() {
        clearRunStats();
        startState = captureState();
        counting = true;
        changed = false;
        assisted = false;
        markMissed = false;
        startScore = getScore();
        elapsedMillis = 0;
        startTime = System.currentTimeMillis();
    }

    private void restartRun() {
        counting = true;
        changed = false;
        startScore = getScore();
        elapsedMillis = 0;
        startTime = System.currentTimeMillis();
        chainCount = 0;
        bonusCount = 0;
        specialCount = 0;
        markCount = 0;
    }

    public void markAssisted() {
        if (counting) {
            assisted = true;
        }
    }

    public void markCompleted() {
        if (counting) {
            changed = true;
        }
    }

    private void endRun() {
        if (counting) {
            counting = false;
            if (changed) {
                clearCount++;
                if (cursor != null) {
                    cursor.delete();
                    cursor = null;
                }
                cursor = captureState();
                if (isSpecialClear()) {
                    specialClear = true;
                }
                if (isModeTracked()) {
                    clearedModes |= 1 << getModeIndex();
                }
            }
            scoreGained = getScore() - startScore;
            if (startTime != 0L) {
                elapsedMillis += (int) (System.currentTimeMillis() - startTime);
                startTime = 0L;
            }
            if (changed) {
                if (!isChallengeMode()) {
                    if (assisted) {
                        unassistedStreak = 0;
                    } else {
                        unassistedStreak++;
                    }
                    if (health == 100) {
                        flawlessCount++;
                    }
                }
            } else {
                unassistedStreak = 0;
            }
        }
    }

    private void pauseTimer() {
        if (startTime != 0L) {
            elapsedMillis += (int) (System.currentTimeMillis() - startTime);
            startTime = 0L;
        }
    }

    private void resumeTimer() {
        startTime = System.currentTimeMillis();
    }

    final void onChain(int length) {
        if (counting) {
            chainCount++;
            if (length > maxChain) {
                maxChain = length;
            }
        }
        if (trackingBest && length > bestChain) {
            bestChain = length;
        }
        checkAwards();
    }

    final void onBonus() {
        if (counting) {
            bonusCount++;
        }
        if (trackingBest && bonusCount > bestBonusCount) {
            bestBonusCount = bonusCount;
        }
        checkAwards();
    }

    final void onSpecial() {
        if (counting) {
            specialCount++;
        }
        if (trackingBest && specialCount > bestSpecialCount) {
            bestSpecialCount = specialCount;
        }
        checkAwards();
    }

    final void onMark() {
        if (counting) {
            markCount++;
        }
    }

    final void onMarkMissed() {
        if (counting) {
            markMissed = true;
        }
    }

    public void damage(int amount) {
        if (counting) {
            health -= amount;
            if (health < 0) {
                health = 0;
            }
        }
    }

    // Takes the given percentage of the remaining health.
    public void damagePercent(int percent) {
        if (counting) {
            damage(percent * health / 100);
        }
    }

    public void refreshStats() {}

    public int getElapsedMillis() {
        return elapsedMillis;
    }

    public int getAuxTime() {
        return auxTime;
    }

    public int getScoreGained() {
        return scoreGained;
    }

    public int getAuxScore() {
        return auxScore;
    }

    public int getStartScore() {
        return startScore;
    }

    public int getChainCount() {
        return chainCount;
    }

    public int getMarkCount() {
        return markCount;
    }

    public int getHealth() {
        return health;
    }

    private ByteSource encodeStats() {
        ReportBuilder builder = ReportBuilder.obtain();
        builder.appendBoolean(trackingBest);
        builder.appendText(",");
        builder.appendInt(clearCount);
        builder.appendText(",");
        builder.appendBytes(cursor);
        builder.appendText(",");
        builder.appendInt(bestChain);
        builder.appendText(",");
        builder.appendInt(bestBonusCount);
        builder.appendText(",");
        builder.appendInt(bestSpecialCount);
        builder.appendText(",");
        builder.appendBoolean(counting);
        builder.appendText(",");
        builder.appendBytes(startState);
        builder.appendText(",");
        // A running timer is stored as the time elapsed so far.
        if (startTime == 0L) {
            builder.appendLong(startTime);
        } else {
            builder.appendInt((int) (System.currentTimeMillis() - startTime));
        }
        builder.appendText(",");
        builder.appendInt(elapsedMillis);
        builder.appendText(",");
        builder.appendInt(auxTime);
        builder.appendText(",");
        builder.appendInt(scoreGained);
        builder.appendText(",");
        builder.appendInt(auxScore);
        builder.appendText(",");
        builder.appendInt(chainCount);
        builder.appendText(",");
        builder.appendInt(maxChain);
        builder.appendText(",");
        builder.appendInt(bonusCount);
        builder.appendText(",");
        builder.appendInt(specialCount);
        builder.appendText(",");
        builder.appendInt(markCount);
        builder.appendText(",");
        builder.appendInt(health);
        builder.appendText(",");
        builder.appendInt(startScore);
        builder.appendText(",");
        builder.appendBoolean(assisted);
        builder.appendText(",");
        builder.appendInt(unassistedStreak);
        builder.appendText(",");
        builder.appendInt(flawlessCount);
        builder.appendText(",");
        builder.appendBoolean(markMissed);
        builder.appendText(",");
        builder.appendInt(clearedModes);
        builder.appendText(",");
        builder.appendBoolean(specialClear);
        builder.appendText(",");
        return builder.build();
    }

    private boolean decodeStats(ByteSource data) {
        if (data == null) {
            return true;
        }

        ObjectList dataList = PacketCodec.split(data, ',');
        if (dataList == null) {
            return false;
        }

        ObjectIterator iter = dataList.iterator();
        // Reads as many values as are present; missing trailing values keep their current state.
        read: {
            if (!iter.hasNext()) break read;
            trackingBest = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            clearCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            ByteSource cursorData = (ByteSource) iter.next();
            if (cursor != null) {
                cursor.delete();
            }
            cursor = cursorData.copy();
            if (!iter.hasNext()) break read;
            bestChain = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            bestBonusCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            bestSpecialCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            counting = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            ByteSource startData = (ByteSource) iter.next();
            if (startState != null) {
                startState.delete();
            }
            startState = startData.copy();
            if (!iter.hasNext()) break read;
            int elapsed = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (elapsed == 0) {
                startTime = 0L;
            } else {
                startTime = System.currentTimeMillis() - elapsed;
            }
            if (!iter.hasNext()) break read;
            elapsedMillis = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            auxTime = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            scoreGained = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            auxScore = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            chainCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            maxChain = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            bonusCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            specialCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            markCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            health = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            startScore = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            assisted = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            unassistedStreak = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            flawlessCount = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            markMissed = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
            if (!iter.hasNext()) break read;
            clearedModes = PacketCodec.parseInt((ByteSource) iter.next(), 0);
            if (!iter.hasNext()) break read;
            specialClear = PacketCodec.parseBoolean((ByteSource) iter.next(), false);
        }
        iter.delete();
        dataList.clear();
        dataList.delete();
        return true;
    }

    private void loadAwards(BoardData data) {
        releaseAwards();
        if (data.awardHandle == null) {
            return;
        }
        Dumpable stored = data.awardHandle.get();
        if (!(stored instanceof AwardData)) {
            throw new RuntimeException(messageKeys[2] + data.awardHandle);
        }
        AwardData awardData = (AwardData) stored;
        awardAnimator = FadeAnimator.create(this);
        awardAnimator.load(awardData);
        awardData.delete();
        data.awardHandle.release();
    }

    private void releaseAwards() {
        if (awardAnimator != null) {
            awardAnimator.delete();
            awardAnimator = null;
        }
    }

    public FadeAnimator getAwards() {
        return awardAnimator;
    }

    // Checks the award bits that can be earned while a run is in progress.
    private void checkAwards() {
        if (!awardsEnabled()) {
            return;
        }
        if (isChallengeMode()) {
            return;
        }
        Profile profile = getProfile();
        int flags = profile.getAwardFlags();
        int oldFlags = flags;
        if (!isChallengeMode()) {
            if ((flags & 4) == 0 && bonusCount >= 2) {
                flags |= 4;
            }
            if ((flags & 0x10) == 0 && maxChain >= 5) {
                flags |= 0x10;
            }
            if ((flags & 0x80) == 0 && maxChain >= 10) {
                flags |= 0x80;
            }
        }
        if ((flags & 0x200) == 0 && getScore() >= 100000) {
            flags |= 0x200;
        }
        if (flags != oldFlags) {
            profile.setAwardFlags(flags);
        }
        if (awardAnimator != null) {
            awardAnimator.announce(flags & ~oldFlags);
        }
    }

    // Checks the award bits that are granted when a run ends.
    private void checkRunAwards() {
        if (!awardsEnabled()) {
            return;
        }
        Profile profile = getProfile();
        int flags = profile.getAwardFlags();
        int oldFlags = flags;
        if (changed) {
            if (isChallengeMode()) {
                if ((flags & 0x100) == 0) {
                    int modes = profile.getClearedModes();
                    int allModes = modes | clearedModes;
                    if (allModes != modes) {
                        profile.setClearedModes(allModes);
                    }
                    int modeCount = 0;
                    for (int bits = allModes; bits > 0; bits >>= 1) {
                        if ((bits & 1) != 0) {
                            modeCount++;
                        }
                    }
                    if (modeCount >= getRequiredModeCount()) {
                        flags |= 0x100;
                    }
                }
            } else {
                if ((flags & 2) == 0 && specialClear) {
                    flags |= 2;
                }
                if ((flags & 1) == 0 && unassistedStreak >= 5) {
                    flags |= 1;
                }
                if ((flags & 8) == 0 && flawlessCount >= 3) {
                    flags |= 8;
                }
                if ((flags & 0x20) == 0 && markCount > 0 && !markMissed) {
                    flags |= 0x20;
                }
                if ((flags & 0x40) == 0 && elapsedMillis <= 60000) {
                    flags |= 0x40;
                }
            }
        }
        if ((flags & 0x200) == 0 && getScore() >= 100000) {
            flags |= 0x200;
        }
        if (flags != oldFlags) {
            profile.setAwardFlags(flags);
        }
        if (awardAnimator != null) {
            awardAnimator.announce(flags & ~oldFlags);
        }
    }

    public void showAwards() {
        if (awardAnimator != null) {
            awardAnimator.show();
        }
    }

    public void hideAwards() {
        if (awardAnimator != null) {
            awardAnimator.hide();
        }
    }

    public boolean isAwardShown() {
        if (awardAnimator != null) {
            return awardAnimator.isShown();
        }
        return false;
    }

    public boolean allAwardsUnlocked() {
        return (getProfile().getAwardFlags() & 0x3ff) == 1023;
    }

    public boolean allAwardsSeen() {
        return (getProfile().getSeenAwardFlags() & 0x3ff) == 1023;
    }

    private void updateAwards() {
        if (awardAnimator != null) {
            awardAnimator.update();
        }
    }

    private void tickAwards(int ticks) {
        if (awardAnimator != null) {
            awardAnimator.tick(ticks);
        }
    }

    public void unlockAllAwards() {
        getProfile().setAwardFlags(1023);
    }

    public Context context() {
        return getContext();
    }

    public void detachAnimator(FadeAnimator closed) {
        if (awardAnimator == closed) {
            awardAnimator = null;
        }
    }

    private void loadAutoPlay(BoardData data) {
        releaseAutoPlay();
        if (data.autoPlayHandle == null) {
            return;
        }
        Dumpable stored = data.autoPlayHandle.get();
        if (!(stored instanceof AutoPlayData)) {
            throw new RuntimeException(messageKeys[11] + data.autoPlayHandle);
        }
        AutoPlayData autoPlayData = (AutoPlayData) stored;
        acceptor = AutoPlayController.create(this);
        acceptor.load(autoPlayData);
        autoPlayData.delete();
    }

    private void releaseAutoPlay() {
        if (acceptor != null) {
            acceptor.delete();
            acceptor = null;
        }
    }

    public AutoPlayController getAutoPlay() {
        return acceptor;
    }

    private void tickAutoPlay(int ticks) {
        if (acceptor != null) {
            acceptor.tick(ticks);
        }
    }

    private void stopAutoPlay() {
        if (acceptor != null) {
            acceptor.stop();
            acceptor.hide();
        }
    }

    private void updateAutoPlay() {
        if (acceptor != null) {
            acceptor.update();
        }
    }

    public void startAutoPlay() {
        if (acceptor != null) {
            acceptor.start();
        }
    }

    public boolean isAutoPlaying() {
        if (acceptor == null) {
            return false;
        }
        return acceptor.isPlaying();
    }

    public boolean autoPlayHandles(ByteSource key) {
        if (acceptor == null) {
            return false;
        }
        return acceptor.handles(key);
    }

    public boolean isAutoPlayBusy() {
        if (acceptor == null) {
            return false;
        }
        return acceptor.isBusy();
    }

    public boolean autoPlayAllows(Action action, boolean flag) {
        if (acceptor == null) {
            return true;
        }
        return acceptor.allows(action, flag);
    }
}
