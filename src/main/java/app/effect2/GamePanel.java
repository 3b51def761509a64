package app.effect2;

import app.game.GameView;
import app.game.Logger;
import app.editor.Interactive;
import app.editor.OpFactoryD;
import app.editor.Scene2;
import app.editor.TooltipHandle;
import app.graphics.RecyclableLayerState;
import app.scene.AnimatedSprite;
import app.scene.BlockNode;
import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.TextBlock;
import app.scene.shape.Bounds;
import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.ObjectArray;
import neat.crypt.dump.Handle;
import neat.geom.linear.Matrix;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class GamePanel implements Poolable, TransitionListener, Interactive {
    private static final String[] strings;

    private Board host;

    private boolean visible;
    private boolean active;

    private LayerBase background;
    private Bounds hitArea;

    private Button buttonA;
    private Button buttonB;
    private Button buttonC;
    private int tweenState;
    private float tweenProgress;
    private Button buttonD;
    private Button buttonE;

    private AnimatedSprite glowA;
    private AnimatedSprite glowB;
    private AnimatedSprite glowC;
    private int flashPhase;
    private float alphaA;
    private float alphaB;
    private int flashTimer;

    private ByteSource frameData;
    private TextBlock label;
    private ByteSource scoreFormat;
    private int score;
    private int maxScore;
    private int digitCount;
    // fixed point value with 10 fractional bits
    private long displayedScore;
    private int tickCounter;
    private Matrix labelTransform;
    private int peakScore;

    private int filledSlots;
    private int slotCount;
    private ObjectArray slots;
    private int selected;
    private int maxSelected;
    private LayerBase shadow;
    private ObjectArray tilesA;
    private ObjectArray tileColors;
    private ByteSource hintKeyA;
    private TextBlock hintLabel;
    private ByteSource hintFormat;
    private Matrix hintTransform;
    private boolean pendingNext;
    private ByteSource hintA;
    private ByteSource hintB;
    private ByteSource hintC;
    private TextBlock counter;
    private ByteSource counterFormatA;
    private ByteSource counterFormatB;
    private ByteSource counterFormatC;
    private boolean dirty;
    private boolean flagFull;
    private int valueA;
    private int valueB;

    private ObjectList effects;

    private static final int STATE_IDLE = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_HIDING = 2;
    private static final int STATE_DONE = 3;
    private static final int DRAG_STEP = 500;

    private static final int BUTTON_A = 0;
    private static final int BUTTON_B = 1;
    private static final int BUTTON_C = 2;
    private static final int BUTTON_D = 3;
    private static final int BUTTON_E = 4;
    private static final int BUTTON_F = 5;
    private static final int BUTTON_G = 6;

    private static final long FRAME_TICKS = 10L;

    {
        host = null;

        background = null;
        hitArea = null;

        buttonA = null;
        buttonB = null;
        buttonC = null;

        buttonD = null;
        buttonE = null;

        glowA = null;
        glowB = null;
        glowC = null;

        frameData = null;
        label = null;
        scoreFormat = null;

        slots = null;

        shadow = null;
        tilesA = null;
        tileColors = null;

        hintKeyA = null;
        hintLabel = null;
        hintFormat = null;
        hintTransform = null;

        hintA = null;
        hintB = null;
        hintC = null;

        counter = null;
        counterFormatA = null;
        counterFormatB = null;
        counterFormatC = null;

        effects = null;

    }

    private static ObjectPool pool;

    public void tick(int i) {
        advanceTween(i);
        advanceFlash(i);
        animateScore(i);
        checkPendingNext(i);
    }

    public void onRelease() {
    }

    public void setVisible(boolean show) {
        if(visible == show) {
            return;
        }
        visible = show;
        refreshAll();
    }

    private void refreshAll() {
        applyBackground();
        applyButtons();
        applyFlashes();
        updateLabel();
        applySlots();
        applyTiles();
        applyHints();
    }

    public void syncActive() {
        active = host.isActive();
        updateEffects();
        updateButtons();
    }

    public boolean onTouchDown(int x, int y) {
        if(!active) {
            return false;
        }
        if(!host.acceptsInput()) {
            return false;
        }
        if(!hitTest(x, y)) {
            return false;
        }
        hitEffects(x, y);
        return false;
    }

    public boolean onTouchUp(int x, int y) {
        if(!active) {
            return false;
        }
        if(!host.acceptsInput()) {
            return false;
        }
        if(!hitTest(x, y)) {
            return false;
        }
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
        applyProgress();
    }

    public void setup(RecyclableLayerState layout) {
        releaseHandles();
        loadBackground(layout);
        loadButtons(layout);
        loadEffects(layout);
        loadFlashes(layout);
        loadLabel(layout);
        loadSlots(layout);
        loadTiles(layout);
        loadHints(layout);
    }

    private void releaseHandles() {
        releaseBackground();
        releaseButtons();
        releaseFlashes();
        releaseLabel();
        releaseSlots();
        releaseTiles();
        releaseHints();
        releaseEffects();
    }

    private void loadBackground(RecyclableLayerState layout) {
        releaseBackground();
        if(layout.backgroundName != null) {
            background = host.getSceneView().createNode(layout.backgroundName);
            background.setEnabled(visible);
        }
        if(layout.hitRegion != null) {
            hitArea = layout.hitRegion.buildRegion();
        }
    }

    private void releaseBackground() {
        if(background != null) {
            background.delete();
            background = null;
        }
        if(hitArea != null) {
            hitArea.delete();
            hitArea = null;
        }
    }

    private void applyBackground() {
        if(background != null) {
            background.setEnabled(visible);
        }
    }

    private boolean hitTest(int x, int y) {
        if(hitArea == null) {
            return true;
        }
        return hitArea.contains(x, y);
    }

    private void loadButtons(RecyclableLayerState layout) {
        releaseButtons();
        if(layout.buttonAName != null) {
            buttonA = host.findButton(layout.buttonAName);
            if(buttonA == null) {
                throw new RuntimeException(new StringBuffer(strings[6]).append(layout.buttonAName).toString());
            }
            buttonA.addListener(this);
            buttonA.setActive(true);
            buttonA.setEnabled(visible);
        }
        tweenProgress = 0.0F;
        if(layout.buttonBName != null) {
            buttonB = host.findButton(layout.buttonBName);
            if(buttonB == null) {
                throw new RuntimeException(new StringBuffer(strings[6]).append(layout.buttonBName).toString());
            }
            buttonB.addListener(this);
            buttonB.setActive(true);
            buttonB.setEnabled(visible && tweenProgress < 1.0F);
        }
        if(layout.buttonCName != null && host.isAutoMode()) {
            buttonC = host.findButton(layout.buttonCName);
            if(buttonC == null) {
                throw new RuntimeException(new StringBuffer(strings[6]).append(layout.buttonCName).toString());
            }
            buttonC.addListener(this);
            buttonC.setActive(true);
            buttonC.setEnabled(visible && tweenProgress > 0.0F);
            tweenState = STATE_IDLE;
        }
        if(layout.buttonDName != null) {
            buttonD = host.findButton(layout.buttonDName);
            if(buttonD == null) {
                throw new RuntimeException(new StringBuffer(strings[6]).append(layout.buttonDName).toString());
            }
            buttonD.addListener(this);
            buttonD.setActive(true);
            buttonD.setEnabled(visible);
        }
        if(layout.buttonEName != null) {
            buttonE = host.findButton(layout.buttonEName);
            if(buttonE == null) {
                throw new RuntimeException(new StringBuffer(strings[6]).append(layout.buttonEName).toString());
            }
            buttonE.addListener(this);
            buttonE.setActive(true);
            buttonE.setEnabled(visible);
        }
    }

    private void releaseButtons() {
        if(buttonA != null) {
            buttonA.delete();
            buttonA = null;
        }
        if(buttonB != null) {
            buttonB.delete();
            buttonB = null;
        }
        if(buttonC != null) {
            buttonC.delete();
            buttonC = null;
        }
        if(buttonD != null) {
            buttonD.delete();
            buttonD = null;
        }
        if(buttonE != null) {
            buttonE.delete();
            buttonE = null;
        }
    }

    private void applyButtons() {
        if(buttonA != null) {
            buttonA.setEnabled(visible);
        }
        if(buttonB != null) {
            buttonB.setEnabled(visible && tweenProgress < 1.0F);
        }
        if(buttonC != null) {
            buttonC.setEnabled(visible && tweenProgress > 0.0F);
        }
        if(buttonD != null) {
            buttonD.setEnabled(visible);
        }
        if(buttonE != null) {
            if(!host.isAutoMode()) {
                buttonE.setEnabled(visible);
            } else {
                buttonE.setEnabled(false);
            }
        }
    }

    private void updateButtons() {
        if(buttonA != null) {
            if(active && host.canUseButtonA(true)) {
                buttonA.activate();
            } else {
                buttonA.deactivate();
            }
            buttonA.refresh();
        }
        if(buttonB != null) {
            if(active && host.canUseButtonB(true)) {
                buttonB.activate();
            } else {
                buttonB.deactivate();
            }
            buttonB.refresh();
        }
        if(buttonC != null) {
            if(active && host.canUseButtonC(true)) {
                buttonC.activate();
            } else {
                buttonC.deactivate();
            }
            buttonC.refresh();
        }
        if(buttonD != null) {
            if(active && host.isButtonDAvailable() && host.canUseButtonD(true)) {
                buttonD.activate();
            } else {
                buttonD.deactivate();
            }
            buttonD.refresh();
        }
        if(buttonE != null) {
            if(active && !host.isAutoMode() && host.canUseButtonE(true)) {
                buttonE.activate();
            } else {
                buttonE.deactivate();
            }
            buttonE.refresh();
        }
    }

    private void onButtonA() {
        if(!host.canUseButtonA(false)) {
            return;
        }
        AutoPlayController autoPlay = host.getAutoPlayController();
        if(autoPlay != null) {
            autoPlay.notifyButtonA();
        }
        host.getSession().performButtonA();
    }

    private void onButtonB() {
        if(!host.canUseButtonB(false)) {
            return;
        }
        if(tweenProgress == 0.0F) {
            AutoPlayController autoPlay = host.getAutoPlayController();
            if(autoPlay != null) {
                autoPlay.notifyButtonB();
            }
            return;
        }
    }

    private void onButtonC() {
        if(!host.canUseButtonC(false)) {
            return;
        }
        if(tweenProgress == 1.0F) {
            AutoPlayController autoPlay = host.getAutoPlayController();
            if(autoPlay != null) {
                autoPlay.notifyButtonC();
            }
            host.performButtonC();
            return;
        }
    }

    public boolean handleTouchC(Bounds bounds) {
        if(bounds == null) {
            return false;
        }
        bounds.normalize();
        if(buttonC == null) {
            return false;
        }
        return buttonC.applyRegion(bounds);
    }

    public void applyProgress() {
        if(buttonC == null) {
            return;
        }
        boolean flag = host.isButtonCRequested();
        if(flag) {
            flag = host.isButtonCReady();
        }
        if(flag) {
            if(tweenState == STATE_IDLE || tweenState == STATE_DONE) {
                tweenState = STATE_SHOWING;
            }
        } else {
            if(tweenState == STATE_HIDING || tweenState == STATE_SHOWING) {
                tweenState = STATE_DONE;
            }
        }
        if(tweenProgress >= 1.0F) {
            buttonC.resetSpeed();
        } else {
            buttonC.setSpeed(tweenProgress);
        }
        if(buttonB != null) {
            if(tweenProgress <= 0.0F) {
                buttonB.resetSpeed();
            } else {
                buttonB.setSpeed(1.0F - tweenProgress);
            }
        }
        applyButtons();
        updateButtons();
    }

    private void onButtonD() {
        if(!host.canUseButtonD(false)) {
            return;
        }
        if(host.isBusy()) {
            return;
        }
        AutoPlayController autoPlay = host.getAutoPlayController();
        if(autoPlay != null) {
            autoPlay.notifyButtonD();
        }
        host.performButtonD();
    }

    private void setButtonDisabled(boolean flag) {
        if(buttonD != null) {
            buttonD.setActive(flag);
        }
    }

    public boolean handleTouchD(Bounds bounds) {
        if(bounds == null) {
            return false;
        }
        bounds.normalize();
        if(buttonD == null) {
            return false;
        }
        return buttonD.applyRegion(bounds);
    }

    private void startHold() {
        if(!host.canUseButtonE(false)) {
            return;
        }
        host.setHolding(true);
    }

    private void endHold() {
        host.setHolding(false);
    }

    private void advanceTween(int i) {
        if(buttonC == null) {
            return;
        }
        switch(tweenState) {
            case STATE_SHOWING:
                tweenProgress += i / 500F;
                if(tweenProgress >= 1.0F) {
                    tweenProgress = 1.0F;
                    tweenState = STATE_HIDING;
                }
                applyProgress();
                break;

            case STATE_DONE:
                tweenProgress -= i / 500F;
                if(tweenProgress <= 0.0F) {
                    tweenState = STATE_IDLE;
                    tweenProgress = 0.0F;
                }
                applyProgress();
                break;
        }
    }

    public void onStart(Button button) {
        if(button == buttonA) {
            onButtonA();
        }
        if(button == buttonB) {
            onButtonB();
        }
        if(button == buttonC) {
            onButtonC();
        }
        if(button == buttonD) {
            onButtonD();
        }
        if(button == buttonE) {
            startHold();
        }
    }

    public void onStop(Button button) {
        if(button == buttonE) {
            endHold();
        }
    }

    public void onChange(Button button) {
        if(button == buttonA) {
            buttonA = null;
        }
        if(button == buttonB) {
            buttonB = null;
        }
        if(button == buttonC) {
            buttonC = null;
        }
        if(button == buttonD) {
            buttonD = null;
        }
        if(button == buttonE) {
            buttonE = null;
        }
    }

    private void loadFlashes(RecyclableLayerState layout) {
        releaseFlashes();
        if(layout.glowAName != null) {
            glowA = (AnimatedSprite)host.getSceneView().createNode(layout.glowAName);
            glowA.setEnabled(false);
        }
        if(layout.glowBName != null) {
            glowB = (AnimatedSprite)host.getSceneView().createNode(layout.glowBName);
            glowB.setEnabled(false);
        }
        if(layout.glowCName != null) {
            glowC = (AnimatedSprite)host.getSceneView().createNode(layout.glowCName);
            glowC.setEnabled(false);
        }
        flashPhase = STATE_IDLE;
        alphaA = 0.0F;
        alphaB = 0.0F;
    }

    private void releaseFlashes() {
        if(glowA != null) {
            glowA.delete();
            glowA = null;
        }
        if(glowB != null) {
            glowB.delete();
            glowB = null;
        }
        if(glowC != null) {
            glowC.delete();
            glowC = null;
        }
    }

    private void applyFlashes() {
        if(glowA != null) {
            if(visible && alphaA != 0.0F && flashPhase != STATE_IDLE) {
                glowA.setEnabled(true);
                glowA.setAlpha(alphaA);
            } else {
                glowA.setEnabled(false);
            }
        }
        if(glowB != null) {
            if(visible && alphaB != 0.0F && flashPhase != STATE_IDLE) {
                glowB.setEnabled(true);
                glowB.setAlpha(alphaB);
            } else {
                glowB.setEnabled(false);
            }
        }
        if(glowC != null) {
            if(visible && alphaB != 0.0F && flashPhase != STATE_IDLE) {
                glowC.setEnabled(true);
                glowC.setProgress(alphaB);
            } else {
                glowC.setEnabled(false);
            }
        }
    }

    public void startFlash() {
        if(!host.isAutoMode()) {
            return;
        }
        flashTimer = 0;
        if(flashPhase == STATE_HIDING) {
            return;
        } else {
            flashPhase = STATE_SHOWING;
            return;
        }
    }

    public void pageDown() {
        flashPhase = STATE_IDLE;
        alphaA = 0.0F;
        alphaB = 0.0F;
        applyFlashes();
    }

    private void advanceFlash(int i) {
        if(flashPhase == STATE_IDLE) {
            return;
        }
        switch(flashPhase) {
            case STATE_SHOWING:
                float rise = i / 200F;
                if(alphaA < 1.0F) {
                    alphaA += rise;
                    if(alphaA > 1.0F) {
                        alphaA = 1.0F;
                    }
                }
                if(alphaB < 1.0F) {
                    alphaB += rise;
                    if(alphaB > 1.0F) {
                        alphaB = 1.0F;
                    }
                }
                if(alphaB >= 1.0F) {
                    flashPhase = STATE_HIDING;
                    flashTimer = 0;
                }
                break;

            case STATE_HIDING:
                flashTimer += i;
                if(flashTimer >= 600) {
                    flashPhase = STATE_DONE;
                }
                break;

            case STATE_DONE:
                float fall = i / 1400F;
                if(alphaB > 0.0F) {
                    alphaB -= fall;
                    if(alphaB < 0.0F) {
                        alphaB = 0.0F;
                    }
                }
                if(alphaA > 0.0F) {
                    alphaA -= fall;
                    if(alphaA < 0.0F) {
                        alphaA = 0.0F;
                    }
                }
                if(alphaB <= 0.0F && alphaA <= 0.0F) {
                    flashPhase = STATE_IDLE;
                    flashTimer = 0;
                }
                break;

            case BUTTON_E:
                float riseA = i / 200F;
                if(alphaA < 1.0F) {
                    alphaA += riseA;
                    if(alphaA > 1.0F) {
                        alphaA = 1.0F;
                    }
                }
                if(alphaA >= 1.0F) {
                    flashPhase = BUTTON_F;
                    flashTimer = 0;
                }
                break;

            case BUTTON_F:
                flashTimer += i;
                if(flashTimer >= 400) {
                    flashPhase = BUTTON_G;
                }
                break;

            case BUTTON_G:
                float fallA = i / 200F;
                if(alphaA > 0.0F) {
                    alphaA -= fallA;
                    if(alphaA < 0.0F) {
                        alphaA = 0.0F;
                    }
                }
                if(alphaA <= 0.0F) {
                    flashPhase = STATE_IDLE;
                }
                break;
        }
        applyFlashes();
    }

    public boolean isFlashing() {
        return flashPhase != STATE_IDLE;
    }

    private void loadLabel(RecyclableLayerState layout) {
        releaseLabel();
        if(layout.labelBlockName != null) {
            BlockNode block = host.getSceneView().findBlock(layout.labelBlockName);
            if(block == null) {
                throw new RuntimeException(new StringBuffer(strings[1]).append(layout.labelBlockName).toString());
            }
            frameData = block.getData().copy();
        }
        if(frameData != null && layout.labelName != null) {
            label = (TextBlock)host.getSceneView().createNode(layout.labelName);
            label.setEnabled(visible);
        }
        if(layout.scoreFormat != null) {
            scoreFormat = layout.scoreFormat.copy();
        }
        displayedScore = 0L;
        tickCounter = 0;
        labelTransform = Matrix.obtain();
        if(label != null) {
            labelTransform.set(label.getTransform());
        }
        maxScore = layout.maxScore;
        digitCount = 1;
        for(int i = maxScore; i >= 10; i /= 10) {
            digitCount++;
        }

        if(layout.scoreTrigger != null && layout.scoreClip != null) {
            createEffect(layout.scoreTrigger, layout.scoreClip);
        }
        resetScore();
        resetPeak();
    }

    private void releaseLabel() {
        if(frameData != null) {
            frameData.delete();
            frameData = null;
        }
        if(label != null) {
            label.delete();
            label = null;
        }
        if(scoreFormat != null) {
            scoreFormat.delete();
            scoreFormat = null;
        }
        if(labelTransform != null) {
            labelTransform.delete();
            labelTransform = null;
        }
    }

    private void updateLabel() {
        if(label != null) {
            label.setEnabled(visible);
            if(visible) {
                int i = (int)(displayedScore >> 10);
                // the label is centred on the width of the value rounded down to its leading digits
                ReportBuilder widthBuilder = ReportBuilder.obtain();
                if(scoreFormat != null) {
                    widthBuilder.appendText(scoreFormat);
                }
                int j = i;
                if(j >= 100) {
                    j -= i % 100;
                } else if(j >= 10) {
                    j -= i % 10;
                }
                widthBuilder.appendInt(j);
                ByteSource widthText = widthBuilder.build();
                int k = label.measureWidth(widthText);
                widthText.delete();
                Matrix matrix = Matrix.obtain();
                matrix.translation.set((long)-k).divide(2L).add(72L);
                matrix.multiply(labelTransform);
                label.setTransform(matrix);
                matrix.delete();
                ReportBuilder builder = ReportBuilder.obtain();
                if(scoreFormat != null) {
                    builder.appendText(scoreFormat);
                }
                builder.appendInt(i);
                ByteSource text = builder.build();
                label.setText(text);
                text.delete();
            }
        }
    }

    public void resetScore() {
        setScore(0);
    }

    public void resetPeak() {
        peakScore = 0;
    }

    public void addScore(int i) {
        if(i < 0) {
            throw new RuntimeException(new StringBuffer(strings[0]).append(i).toString());
        }
        score += i;
        if(score > maxScore) {
            score = maxScore;
        }

        // fires at most three score steps per call
        int j = peakScore;
        int k = host.getScoreStep();
        if(k > 0) {
            j /= k;
            int l = score / k;
            if(l > j + 3) {
                l = j + 3;
            }
            for(; l > j; j++) {
                host.onScoreStep();
            }
        }
        if(score > peakScore) {
            peakScore = score;
        }
    }

    public void subtractScore(int i) {
        if(i < 0) {
            throw new RuntimeException(new StringBuffer(strings[5]).append(i).toString());
        }
        score -= i;
        if(score < 0) {
            score = 0;
        }
    }

    public void setScore(int i) {
        if(i < 0) {
            throw new RuntimeException(new StringBuffer(strings[3]).append(i).toString());
        }
        score = i;
        if(score > maxScore) {
            score = maxScore;
        }
        if(score > peakScore) {
            peakScore = score;
        }
        displayedScore = (long)score << 10;
        updateLabel();
    }

    public int getScore() {
        return score;
    }

    private void animateScore(int i) {
        int j = (int)(displayedScore >> 10);
        if(j == score) {
            return;
        }
        tickCounter += i;
        int k = tickCounter % 50;
        i = tickCounter - k;
        if(i == 0) {
            return;
        }
        tickCounter = k;
        long l = score - j;
        if(l < 0L) {
            if(l > -20L) {
                l = -20L;
            }
        } else if(l < 4L) {
            l = 4L;
        }
        long step = (l * (long)i << 10) / 500L;
        displayedScore += step;
        int shown = (int)(displayedScore >> 10);
        if(step < 0L) {
            if(shown <= score) {
                displayedScore = (long)score << 10;
            }
        } else if(shown >= score) {
            displayedScore = (long)score << 10;
        }
        updateLabel();
    }

    private void loadSlots(RecyclableLayerState layout) {
        releaseSlots();
        filledSlots = 0;
        slotCount = layout.slotCount;
        if(layout.slotName != null) {
            slots = ObjectArray.obtain();
            slots.setSize(slotCount);
            Matrix matrix = Matrix.obtain();
            for(int i = 0; i < slotCount; i++) {
                ByteSource buffer = host.getSceneView().obtainBuffer();
                AnimatedSprite slot = (AnimatedSprite)host.getSceneView().createNode(layout.slotName);
                buffer.delete();
                slot.setEnabled(false);
                if(i == 0) {
                    matrix.set(slot.getTransform());
                    matrix.translation.set((long)layout.slotOffset);
                } else {
                    matrix.translation.add((long)layout.slotSpacing);
                }
                slot.setTransform(matrix);
                slots.set(i, slot);
            }
            matrix.delete();
        }
        applySlots();
    }

    private void releaseSlots() {
        if(slots != null) {
            slots.deleteAll();
            slots.delete();
            slots = null;
        }
    }

    private void applySlots() {
        if(slots != null) {
            for(int i = 0; i < slots.size(); i++) {
                AnimatedSprite slot = (AnimatedSprite)slots.get(i);
                if(visible && i < filledSlots) {
                    slot.setEnabled(true);
                } else {
                    slot.setEnabled(false);
                }
            }

        }
    }

    public int getFilledSlots() {
        return filledSlots;
    }

    public void incrementFilled() {
        if(filledSlots >= slotCount) {
            return;
        } else {
            filledSlots++;
            applySlots();
            return;
        }
    }

    public void decrementFilled() {
        if(filledSlots <= 0) {
            return;
        } else {
            filledSlots--;
            applySlots();
            return;
        }
    }

    public void setFilledSlots(int i) {
        if(i < 0) {
            throw new RuntimeException(new StringBuffer(strings[2]).append(i).toString());
        }
        if(i > slotCount) {
            i = slotCount;
        }
        if(filledSlots != i) {
            filledSlots = i;
            applySlots();
        }
    }

    private void loadTiles(RecyclableLayerState layout) {
        releaseTiles();
        selected = 0;
        maxSelected = layout.maxSelected;
        if(maxSelected == 0) {
            return;
        }
        Matrix matrix;
        if(layout.tileTransform != null) {
            matrix = layout.tileTransform.toMatrix();
        } else {
            matrix = Matrix.obtain();
        }
        tileColors = ObjectArray.obtain();
        tileColors.setSize(maxSelected + 1);
        for(int i = 0; i <= maxSelected; i++) {
            ObjectArray positions = ObjectArray.obtain();
            tileColors.set(i, positions);
            ObjectList fields = null;
            if(layout.tilePositions != null) {
                ByteSource key = PacketCodec.fromInt(i);
                ByteSource positionText = layout.tilePositions.get(key);
                key.delete();
                if(positionText != null) {
                	fields = PacketCodec.split(positionText, ',');
                }
            }
            if(fields != null) {
                // entries are stored as x, y, z triples
                int j = fields.size() / 3;
                for(int k = 0; k < j; k++) {
                    Matrix position = Matrix.obtain();
                    int l = k * 3;
                    position.setTranslation(PacketCodec.parseInt((ByteSource)fields.get(l), 0), PacketCodec.parseInt((ByteSource)fields.get(l + 1), 0), PacketCodec.parseInt((ByteSource)fields.get(l + 2), 0));
                    position.multiply(matrix);
                    positions.set(k, position);
                }
                fields.destroyAll();
                fields.delete();
            }
        }
        if(layout.shadowName != null) {
            shadow = host.getSceneView().createNode(layout.shadowName);
            shadow.setEnabled(false);
            Matrix shadowTransform = Matrix.obtain();
            shadowTransform.set(shadow.getTransform());
            shadowTransform.multiply(matrix);
            shadow.setTransform(shadowTransform);
            shadowTransform.delete();
        }
        if(layout.tileName != null) {
            tilesA = ObjectArray.obtain();
            tilesA.setSize(maxSelected);
            for(int i = 0; i < maxSelected; i++) {
                AnimatedSprite tile = (AnimatedSprite)host.getSceneView().createNode(layout.tileName);
                tile.setEnabled(false);
                tilesA.set(i, tile);
            }
        }
        if(layout.selectionBlockName != null) {
            BlockNode block = host.getSceneView().findBlock(layout.selectionBlockName);
            if(block == null) {
                throw new RuntimeException(new StringBuffer(strings[1]).append(layout.selectionBlockName).toString());
            }
            hintKeyA = block.getData().copy();
        } else if(frameData != null) {
            hintKeyA = frameData.copy();
        }
        if(hintKeyA != null && layout.selectionLabelName != null) {
            hintLabel = (TextBlock)host.getSceneView().createNode(layout.selectionLabelName);
            hintLabel.setEnabled(visible);
        }
        if(layout.selectionFormat != null) {
            hintFormat = layout.selectionFormat.copy();
        }
        hintTransform = Matrix.obtain();
        if(hintLabel != null) {
            hintTransform.set(hintLabel.getTransform());
        }

        if(layout.selectionTrigger != null && layout.selectionClip != null) {
            createEffect(layout.selectionTrigger, layout.selectionClip);
        }
        matrix.delete();
        pendingNext = false;
        hintA = host.acquireCue(layout.selectCue);
        hintB = host.acquireCue(layout.undoCue);
        applyTiles();
    }

    private void releaseTiles() {
        if(tileColors != null) {
            for(int i = 0; i < tileColors.size(); i++) {
                ObjectArray positions = (ObjectArray)tileColors.get(i);
                if(positions != null) {
                    positions.deleteAll();
                }
            }

            tileColors.deleteAll();
            tileColors.delete();
            tileColors = null;
        }
        if(shadow != null) {
            shadow.delete();
            shadow = null;
        }
        if(tilesA != null) {
            tilesA.deleteAll();
            tilesA.delete();
            tilesA = null;
        }
        if(hintKeyA != null) {
            hintKeyA.delete();
            hintKeyA = null;
        }
        if(hintLabel != null) {
            hintLabel.delete();
            hintLabel = null;
        }
        if(hintFormat != null) {
            hintFormat.delete();
            hintFormat = null;
        }
        if(hintTransform != null) {
            hintTransform.delete();
            hintTransform = null;
        }
        host.releaseCue(hintA);
        hintA = null;
        host.releaseCue(hintB);
        hintB = null;
    }

    private void checkPendingNext(int i) {
        if(!pendingNext) {
            return;
        }
        if(host.isBusy()) {
            return;
        } else {
            pendingNext = false;
            applyTiles();
            return;
        }
    }

    private void applyTiles() {
        setButtonDisabled(selected > 0 && !pendingNext);
        if(tilesA != null) {
            ObjectArray positions = null;
            if(tileColors != null && selected >= 0 && selected < tileColors.size()) {
                positions = (ObjectArray)tileColors.get(selected);
            }
            for(int i = 0; i < tilesA.size(); i++) {
                LayerBase tile = (LayerBase)tilesA.get(i);
                Matrix matrix = null;
                if(positions != null && i < positions.size()) {
                    matrix = (Matrix)positions.get(i);
                }
                if(visible && matrix != null) {
                    tile.setEnabled(true);
                    tile.setTransform(matrix);
                    continue;
                }
                tile.setEnabled(false);
            }

        }
        if(shadow != null) {
            shadow.setEnabled(visible);
        }
        if(hintLabel != null) {
            hintLabel.setEnabled(visible);
            ByteSource text = null;
            ReportBuilder builder = ReportBuilder.obtain();
            if(hintFormat != null) {
                builder.appendText(hintFormat);
            }
            builder.appendInt(selected);
            text = builder.build();
            int i = hintLabel.measureWidth(text);
            Matrix transform = Matrix.obtain();
            transform.translation.set((long)-i).divide(2L).add(17L);
            transform.multiply(hintTransform);
            hintLabel.setTransform(transform);
            transform.delete();
            hintLabel.setText(text);
            text.delete();
        }
    }

    public void setSelected(int i) {
        if(i < 0) {
            throw new RuntimeException(new StringBuffer(strings[2]).append(i).toString());
        }
        if(i > maxSelected) {
            i = maxSelected;
        }
        if(selected != i) {
            selected = i;
            applyTiles();
        }
    }

    public int getSelected() {
        return selected;
    }

    public void selectNext() {
        if(selected >= maxSelected) {
            return;
        }
        selected++;
        applyTiles();
        host.playCue(hintA);
    }

    public void pageUp() {
        if(selected <= 0) {
            return;
        }
        selected--;
        pendingNext = true;
        applyTiles();
        if(GameView.debug && Logger.verbose) {
            host.getSession().recordUndo();
        }
        host.onUndo();
        host.refreshState();

        Scene2 scene = host.getInput();
        if(scene != null) {
            OpFactoryD screen = (OpFactoryD)scene.findSlotOf(loadClass(strings[4]));
            if(screen != null) {
                screen.refresh();
            }
        }
        host.playCue(hintB);
    }

    private void releaseHints() {
        if(hintC != null) {
            hintC.delete();
            hintC = null;
        }
        if(counter != null) {
            counter.delete();
            counter = null;
        }
        if(counterFormatA != null) {
            counterFormatA.delete();
            counterFormatA = null;
        }
        if(counterFormatB != null) {
            counterFormatB.delete();
            counterFormatB = null;
        }
        if(counterFormatC != null) {
            counterFormatC.delete();
            counterFormatC = null;
        }

        dirty = false;
    }

    private void loadHints(RecyclableLayerState layout) {
        releaseHints();

        if(layout.counterBlockName != null) {
            BlockNode block = host.getSceneView().findBlock(layout.counterBlockName);
            if(block == null) {
                throw new RuntimeException(new StringBuffer(strings[1]).append(layout.counterBlockName).toString());
            }
            hintC = block.getData().copy();
        }

        if(hintC != null && layout.counterName != null) {
            counter = (TextBlock)host.getSceneView().createNode(layout.counterName);
            counter.reset();
            counter.setEnabled(false);
        }

        if(layout.counterFormatA != null) {
            counterFormatA = layout.counterFormatA.copy();
        }
        if(layout.counterFormatB != null) {
            counterFormatB = layout.counterFormatB.copy();
        }
        if(layout.counterFormatC != null) {
            counterFormatC = layout.counterFormatC.copy();
        }

        if(layout.counterTrigger != null && layout.counterClip != null) {
            createEffect(layout.counterTrigger, layout.counterClip);
        }

        dirty = false;
    }

    public void applyHints() {
        if(counter != null) {
            if(visible && dirty) {
                counter.setEnabled(true);
                ByteSource text = null;
                ReportBuilder builder = ReportBuilder.obtain();
                if(flagFull) {
                    if(counterFormatC != null) {
                        builder.appendText(counterFormatC);
                    }
                    builder.appendInt(valueB);
                } else {
                    if(counterFormatA != null) {
                        builder.appendText(counterFormatA);
                    }
                    builder.appendInt(valueA);
                    if(counterFormatB != null) {
                        builder.appendText(counterFormatB);
                    }
                    builder.appendInt(valueB);
                }
                text = builder.build();
                counter.setText(text);
                text.delete();

            } else {
                counter.setEnabled(false);
            }
        }
    }

    public void reset() {
        dirty = false;
        applyHints();
    }

    public void setSize(int i, int j) {
        if(dirty && valueA == i && valueB == j && !flagFull) {
            return;
        } else {
            dirty = true;
            flagFull = false;
            valueA = i;
            valueB = j;
            applyHints();
            return;
        }
    }

    public void setBorder(int i) {
        if(dirty && valueB == i && flagFull) {
            return;
        } else {
            dirty = true;
            flagFull = true;
            valueA = i;
            valueB = i;
            applyHints();
            return;
        }
    }

    private void loadEffects(RecyclableLayerState layout) {
        releaseEffects();
        effects = ObjectList.obtain();
    }

    private void releaseEffects() {
        if(effects != null) {
            effects.destroyAll();
            effects.delete();
            effects = null;
        }
    }

    private TooltipHandle createEffect(Handle trigger, RectangleClip clip) {
        if(trigger == null) {
            return null;
        }
        TooltipHandle tooltip = host.getInput().createTooltip(trigger, this);
        effects.add(tooltip);
        tooltip.setListener(this);

        if(clip != null) {
            Bounds bounds = clip.buildRegion();
            tooltip.setRegion(bounds);
            bounds.delete();
            tooltip.setEnabled(active);
        }
        return tooltip;
    }

    private void updateEffects() {
        boolean flag = active;
        if(flag) {
            flag = host.areEffectsEnabled();
        }
        ObjectIterator it = effects.iterator();
        while(it.hasNext()) {
        	TooltipHandle tooltip = (TooltipHandle)it.next();
            tooltip.setEnabled(flag);
        }
        it.delete();
    }

    private boolean hitEffects(int i, int j) {
        boolean flag = false;
        ObjectIterator it = effects.iterator();
        while(it.hasNext()) {
        	TooltipHandle tooltip = (TooltipHandle)it.next();
            flag |= tooltip.handleTouch(i, j);
        }
        it.delete();
        return flag;
    }

    public SceneView getStage() {
        return host.getSceneView();
    }

    public void detachTooltip(TooltipHandle tooltip) {
    }

    public static GamePanel obtain(Board config) {
        GamePanel panel = (GamePanel)pool.acquire();
        panel.host = config;
        return panel;
    }

    public void delete() {
        pool.release(this);
    }

    public void reuse() {
        visible = false;
        active = false;
        flashPhase = STATE_IDLE;
        filledSlots = 0;
        slotCount = 0;
        dirty = false;
    }

    public void recycle() {
        releaseHandles();
        host = null;
    }

    static {
        String as[] = new String[8];
        as[0] = decode("-d.8(*w,y/ n;<fc");
        as[1] = decode("7d1-|!m&:7co&-|%n<78y!");
        as[2] = decode("-d.8(*w,y?,t'-fc");
        as[3] = decode("0b&+9cc,534!3<.,;i");
        as[4] = decode("\"q9w9'h=6.mN9\u001F= u&+%\u0007");
        as[5] = decode("-d.8(*w,y,&o(5(:;i");
        as[6] = decode("!t=-3-!'6(cg&,2';i");
        as[7] = decode("\"q9w9%g,:(q/\u000E81&Q(79/");
        strings = as;
        pool = new ObjectPool(loadClass(strings[7]));
    }

    // XOR-decodes an entry of the string table; the first character is decoded before any length check
    private static String decode(String s) {
        char ac[] = s.toCharArray();
        int j = 0;
        do {
            ac[j] = (char)(ac[j] ^ (j % 5 != 0 ? (j % 5 != 1 ? (j % 5 != 2 ? (j % 5 != 3 ? 92 : 89) : 73) : 1) : 67));
            j++;
        } while(j < ac.length);
        return new String(ac).intern();
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
