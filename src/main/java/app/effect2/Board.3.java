package app.effect2;

import app.effect2.graphics.CellSpec;
import app.effect2.graphics.FrameSpec;
import app.graphics.LayoutSpec;
import app.graphics.RecyclableLayerState;
import app.graphics.RecyclableSpriteState;
import app.effect2.graphics.StageSpec;

public class Board extends app.game.Channel
        implements platform.events.CacheAccessor, platform.events.Updatable, platform.events.Focusable,
        platform.events.Drawable, platform.events.Selectable, platform.events.Touchable, InteractionListener,
        Sized, TransitionListener {

    public static final neat.crypt.ByteSource KEY_HEIGHT;
    public static final neat.crypt.ByteSource KEY_WIDTH;
    public static final neat.crypt.ByteSource KEY_LAYERS;
    public static final neat.crypt.ByteSource KEY_MIN_COUNT;
    public static final neat.crypt.ByteSource KEY_MAX_COUNT;
    public static final neat.crypt.ByteSource KEY_DURATION;
    public static final neat.crypt.ByteSource KEY_LIMIT;
    public static final neat.crypt.ByteSource KEY_DELAY;
    public static final neat.crypt.ByteSource KEY_INTERVAL;
    public static final neat.crypt.ByteSource KEY_SPEED;
    public static final neat.crypt.ByteSource KEY_ACCELERATION;
    public static final neat.crypt.ByteSource KEY_DECELERATION;
    public static final neat.crypt.ByteSource KEY_MAX_SPEED;
    public static final neat.crypt.ByteSource KEY_OFFSET;
    public static final neat.crypt.ByteSource KEY_BIAS;
    public static final neat.crypt.ByteSource KEY_COUNT;
    public static final neat.crypt.ByteSource KEY_SPREAD;
    public static final neat.crypt.ByteSource KEY_BONUS_AMOUNT;
    public static final neat.crypt.ByteSource KEY_BONUS_ID;
    public static final neat.crypt.ByteSource KEY_FRAME_OFFSET;
    public static final neat.crypt.ByteSource KEY_BONUS_RATE;
    public static final neat.geom.Fixed EMPTY_BOUNDS;
    private static final int BUFFER_COUNT = 4;
    public static final boolean CLAMP_ENABLED = true;
    public static final boolean SHOW_ICON = true;
    public static final boolean ANIMATE_FLAG = false;
    public static final boolean AUTO_LAYOUT = true;
    public static final int MODE_NONE = -1;
    public static final int MODE_IDLE = 0;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_BUSY = 2;
    public static final int MODE_WAIT = 2;
    public static final int STATE_INITIAL = 0;

    public static final int CODE_10 = 10;
    public static final int CODE_20 = 20;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final int CODE_43 = 43;
    public static final int CODE_44 = 44;
    public static final int CODE_50 = 50;
    public static final int FLAG_A = 1;
    public static final int FLAG_B = 2;
    public static final int FLAG_C = 4;
    public static final int FLAG_D = 8;
    public static final int LEVEL_30 = 30;
    public static final int LEVEL_31 = 31;
    private static final neat.crypt.ByteSource STATE_KEY;
    private static final neat.crypt.ByteSource MODE_KEY;
    private static final neat.crypt.ByteSource LEVEL_KEY;
    private static final neat.crypt.ByteSource FLAG_KEY;
    private static final neat.crypt.ByteSource INDEX_KEY;
    private static final neat.crypt.ByteSource LIMIT_KEY;
    private static final neat.crypt.ByteSource SCORE_KEY;
    private static final neat.crypt.ByteSource TIME_KEY;
    private static final neat.crypt.ByteSource COLOR_KEY;
    private static final neat.crypt.ByteSource SIZE_KEY;
    private static final neat.crypt.ByteSource COUNT_KEY;
    private static final neat.crypt.ByteSource TYPE_KEY;
    private static final neat.crypt.ByteSource NAME_KEY;
    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_7 = 7;
    private static final int MAX_DEPTH = 5;
    private static final int LARGE_LIMIT = 100000;
    private static final neat.crypt.ByteSource DEFAULT_KEY;
    private static neat.system.Environment environment;
    private boolean autoScroll;
    private int score;
    private int filledSlots;
    private int anchorPos;
    private GamePanel infoBox = null;
    private neat.crypt.ObjectList blockList = null;
    private neat.crypt.ItemList lineList = null;
    private neat.crypt.ItemList cellList = null;
    private Stage display = null;
    private neat.crypt.FrameList frameList = null;
    private neat.crypt.ByteSource activeKey = null;
    private neat.geom.Fixed nodeValue = null;
    private neat.geom.Fixed widgetValue = null;
    private neat.geom.Fixed overlayValue = null;
    private int resultCode;
    private platform.area.Region region = null;
    private boolean bonusEnabled;
    public static boolean debugMode;

    private void init() {
        clearLines();
        clearCells();
        clearSection();
        clearFrames();
        endActiveEdit();
        clearSteps();
        closePage();
        clearBlocks();
        clearNodes();
        releaseWidgets();
        releaseOverlay();
    }

    private void noop() {}

    private void applyFrame(int mode) {
        updateCells(mode);
        updateStage(mode);
        updateFrames(mode);
        updateActiveEdit(mode);
        updateSteps(mode);
        setRow(mode);
        updateBlocks(mode);
        updateNodes(mode);
    }

    private void flushCells() {
        startCells();
        endSection();
        endFrames();
        commitEdit();
        resetSteps();
        endLayout();
        finishBlocks();
    }

    final void flushActive() {
        releaseLayers();
        refreshEdit();
    }

    private void flushGroups() {
        prepareLayers();
        tickSteps();
        finishPage();
        endBlocks();
    }

    private void loadPage(neat.crypt.dump.Source source) {
        closePage();
        if (source == null) {
            return;
        }
        RecyclableLayerState content = (RecyclableLayerState) source.getContent();
        if (content == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[17]).append(source).toString());
        }
        infoBox = GamePanel.obtain(this);
        infoBox.setup(content);
        content.delete();
        Object released = null;
        source.release();
        infoBox.onResume();
        infoBox.setVisible(true);
        ResultState result = getResultState();
        if (result != null) {
            if (result.isSingle()) {
                setBorder(result.getFirst() + 1);
            } else {
                setSize(result.getFirst() + 1, result.getSecond() + 1);
            }
        }
    }

    private void closePage() {
        if (infoBox != null) {
            infoBox.delete();
            infoBox = null;
        }
    }

    private void setRow(int column) {
        if (infoBox == null) {
            return;
        }
        infoBox.tick(column);
    }

    private void endLayout() {
        if (infoBox == null) {
            return;
        }
        infoBox.onRelease();
    }

    public GamePanel getPageHandle() {
        return infoBox;
    }

    private void clearPage() {
        if (infoBox == null) {
            return;
        }
        infoBox.syncActive();
    }

    private boolean hasRowAt(int localX, int localY) {
        if (infoBox == null) {
            return false;
        }
        return infoBox.onTouchDown(localX, localY);
    }

    private boolean isRowAt(int localX, int localY) {
        if (infoBox == null) {
            return false;
        }
        if (infoBox.onTouchUp(localX, localY)) {
            return true;
        }
        return false;
    }

    private void flushPage() {
        if (infoBox != null) {
            infoBox.onResume();
        }
    }

    public void resetRow() {
        score = 0;
        if (infoBox != null) {
            infoBox.resetScore();
            infoBox.resetPeak();
        }
    }

    public void setCell(int index, neat.crypt.ByteSource groupId, neat.geom.linear.Vector3 target, int speed) {
        int row = getSelectedStyle();
        if (infoBox != null) {
            infoBox.addScore(index);
        }
        // a change of the selected style continues along the layout's spline
        if (row != getSelectedStyle()) {
            LayoutSpec layout = (LayoutSpec) getLayout();
            if (layout.spline != null) {
                addSplineSegment(index, groupId, layout.spline, target, speed);
                return;
            }
        }
        addSplineSegment(index, groupId, null, target, speed);
    }

    public void setColumn(int index) {
        if (infoBox != null) {
            infoBox.subtractScore(index);
        }
    }

    public void setStyle(int style) {
        if (infoBox != null) {
            infoBox.setScore(style);
        }
    }

    public boolean hasLayout() {
        if (infoBox != null) {
            return true;
        }
        if (autoScroll) {
            return true;
        }
        return false;
    }

    public int getRow() {
        if (infoBox != null) {
            return infoBox.getScore();
        }
        if (autoScroll) {
            return score;
        }
        return 0;
    }

    public void resetColumn() {
        filledSlots = 1;
        if (infoBox != null) {
            infoBox.setFilledSlots(filledSlots);
        }
    }

    private void applyStyle(int scope) {
        if (infoBox != null) {
            infoBox.setFilledSlots(scope);
        }
    }

    public int getColumn() {
        if (infoBox != null) {
            return infoBox.getFilledSlots();
        }
        if (autoScroll) {
            return filledSlots;
        }
        return 0;
    }

    public void beginGroup() {
        if (infoBox != null) {
            infoBox.incrementFilled();
        }
    }

    public void endGroup() {
        if (infoBox != null) {
            infoBox.decrementFilled();
        }
    }

    public void updateStyle() {
        if (bonusActive()) {
            anchorPos = 5;
        } else {
            anchorPos = 3;
        }
        if (infoBox != null) {
            infoBox.setSelected(anchorPos);
        }
    }

    private void applyWidth(int index) {
        if (infoBox != null) {
            infoBox.setSelected(index);
        }
    }

    public int getSelectedStyle() {
        if (infoBox != null) {
            return infoBox.getSelected();
        }
        if (autoScroll) {
            return anchorPos;
        }
        return 0;
    }

    public void closeLine() {
        if (infoBox != null) {
            infoBox.selectNext();
        }
    }

    public boolean isBusy() {
        if (isAnyCellBusy()) {
            return true;
        }
        return false;
    }

    public void pageUp() {
        if (infoBox != null) {
            infoBox.pageUp();
        }
    }

    public void pageDown() {
        if (infoBox != null) {
            infoBox.pageDown();
        }
    }

    public void setSize(int width, int height) {
        if (infoBox != null) {
            infoBox.setSize(width, height);
        }
    }

    public void setBorder(int border) {
        if (infoBox != null) {
            infoBox.setBorder(border);
        }
    }

    public void resetPage() {
        if (infoBox != null) {
            infoBox.reset();
        }
    }

    private void finishPage() {
        if (infoBox != null) {
            infoBox.onPause();
        }
    }

    public void refreshPage() {
        if (infoBox != null) {
            infoBox.refresh();
        }
    }

    public Button loadBlock(neat.crypt.dump.Source source) {
        if (source == null) {
            return null;
        }
        RecyclableSpriteState content = (RecyclableSpriteState) source.getContent();
        if (content == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[7]).append(source).toString());
        }
        Button button = Button.obtain(this);
        button.bind(content);
        content.delete();
        Object released = null;
        source.release();
        blockList.add(button);
        button.setEnabled(true);
        return button;
    }

    final void removeBlock(Button button) {
        if (!blockList.remove(button)) {
            throw new RuntimeException(new StringBuffer(messageKeys[47]).append(button).toString());
        }
    }

    private void clearBlocks() {
        blockList.clear();
    }

    private void updateBlocks(int mode) {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).update(mode);
        }
        iter.delete();
    }

    private void finishBlocks() {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).flush();
        }
        iter.delete();
    }

    private boolean touchDownBlocks(int localX, int localY) {
        boolean handled = false;
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            handled |= ((Button) iter.next()).onTouchDown(localX, localY);
        }
        iter.delete();
        return handled;
    }

    private boolean touchUpBlocks(int localX, int localY) {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        do {
            if (!iter.hasNext()) {
                iter.delete();
                return false;
            }
        } while (!((Button) iter.next()).onTouchUp(localX, localY));
        iter.delete();
        return true;
    }

    private boolean touchMoveBlocks(int localX, int localY) {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).onTouchMove(localX, localY);
        }
        iter.delete();
        return false;
    }

    private void endBlocks() {
        neat.crypt.ObjectIterator iter = blockList.iterator();
        while (iter.hasNext()) {
            ((Button) iter.next()).onPause();
        }
        iter.delete();
    }

    private void addLine(int index, int column, int row, neat.crypt.ByteSource key, int width, int height, int style) {
        if (index < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[18]).append(index).toString());
        }
        Line line = Line.obtain(this);
        line.setup(index, column, row, key, width, height, true, style);
        if (index < lineList.size() && lineList.get(index) != null) {
            throw new RuntimeException(new StringBuffer().append(messageKeys[45]).append(column).append(",").append(row).append(")")
                    .toString());
        }
        lineList.put(index, line);
    }

    private void clearLines() {
        lineList.clear();
    }

    public Line getLine(int index) {
        if (index >= 0 && index < lineList.size()) {
            return (Line) lineList.get(index);
        }
        return null;
    }

    public neat.crypt.ObjectIterator lineIterator() {
        return lineList.iterator();
    }

    public boolean hitTest(Line line, neat.geom.Point point) {
        return region.contains(point);
    }

    public boolean hitTestWith(Line line, neat.geom.Point point, neat.geom.linear.Placement pose) {
        if (pose == null) {
            return region.contains(point);
        }
        return region.containsWith(point, pose);
    }

    public boolean overlapTest(Line line, neat.geom.Point point, neat.geom.linear.Placement pose) {
        if (pose == null) {
            return region.contains(point);
        }
        return region.overlaps(point, pose);
    }

    public void removeLine(Line line) {
        lineList.removeAt(line.getIndex());
    }

    private void loadCell(neat.crypt.dump.Source source, int index) {
        if (index < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[18]).append(index).toString());
        }
        if (source == null) {
            return;
        }
        CellSpec spec = (CellSpec) source.getContent();
        if (spec == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[50]).append(source).toString());
        }
        Cell cell = Cell.obtain(this);
        cell.attach(index, getLine(index));
        cell.bind(spec);
        spec.delete();
        Object released = null;
        source.release();
        cell.setEnabled(true);
        if (index < cellList.size() && cellList.get(index) != null) {
            throw new RuntimeException(messageKeys[49]);
        }
        cellList.put(index, cell);
    }

    private void clearCells() {
        cellList.clear();
    }

    final void removeCell(Cell cell) {
        cellList.removeAt(cell.getIndex());
    }

    private void updateCells(int mode) {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).update(mode);
        }
        iter.delete();
    }

    private void pauseCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).pause();
        }
        iter.delete();
    }

    private void resumeCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).resume();
        }
        iter.delete();
    }

    private void startCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).flush();
        }
        iter.delete();
    }

    public Cell getCell(int index) {
        if (index >= 0 && index < cellList.size()) {
            return (Cell) cellList.get(index);
        }
        return null;
    }

    public void resetCells() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        while (iter.hasNext()) {
            ((Cell) iter.next()).reset();
        }
        iter.delete();
    }

    public boolean isAnyCellBusy() {
        neat.crypt.ObjectIterator iter = cellList.iterator();
        do {
            if (!iter.hasNext()) {
                iter.delete();
                return false;
            }
        } while (!((Cell) iter.next()).isBusy());
        iter.delete();
        return true;
    }

    private void loadStage(neat.crypt.dump.Source source) {
        clearSection();
        if (source == null) {
            return;
        }
        StageSpec spec = (StageSpec) source.getContent();
        if (spec == null) {
            throw new RuntimeException(new StringBuffer(messageKeys[28]).append(source).toString());
        }
        ResultState result = getResultState();
        if (result == null) {
            throw new RuntimeException(messageKeys[21]);
        }
        display = Stage.obtain(this);
        display.setup(spec);
        spec.delete();
        Object released = null;
        source.release();
        int width;
        int height;
        if (isFixedRate()) {
            width = 75;
            height = 75;
        } else {
            width = result.getInt(KEY_WIDTH, 0, '1');
            // rounds up to an even value
            if (width > 0 && bonusActive()) {
                width = width + 1 & ~1;
            }
            height = result.getInt(KEY_HEIGHT, 0, '1');
            int layers = result.getInt(KEY_LAYERS, 0, '1');
            if (layers > 0) {
                display.setLayers(layers);
            }
        }
        if (isHardMode()) {
            if (width > 0) {
                width *= 2;
            }
        } else if (isEasyMode() && width > 0) {
            width = width * 80 / 100;
            if (width < 10) {
                width = 10;
            }
        }
        if (width > 0) {
            display.setWidth(width);
        }
        if (height > 0) {
            if (bonusActive()) {
                height = height + 1 & ~1;
            }
            display.setHeight(height);
        }
        display.setEnabled(true);
        int durationValue = result.getInt(KEY_DURATION, 0, '1');
        if (durationValue <= 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[27]).append(result).toString());
        }
        neat.geom.Fixed duration = neat.geom.Fixed.fromInt(durationValue);
        duration.multiplyLong(1000L);
        float durationScale = getScale(KEY_DURATION, 1.0F);
        if (durationScale != 1.0F) {
            neat.geom.Fixed factor = neat.geom.Fixed.create();
            factor.assign(durationScale);
            duration.multiply(factor);
            factor.delete();
        }
        Object releasedFactor = null;
        float delayValue = result.getFloat(KEY_DELAY, -1.0F, '1');
        if (delayValue <= 0.0F) {
            delayValue = -1.0F;
        }
        neat.geom.Fixed delay = neat.geom.Fixed.fromFloat(delayValue);
        if (isHardMode()) {
            duration.scaleBy(neat.geom.Fixed.of(0, 6));
            if (delay.greaterThan(0L)) {
                delay.scaleBy(neat.geom.Fixed.of(0, 5));
            }
        } else if (isEasyMode()) {
            delay.assignLong(3L);
        }
        int minCount = result.getInt(KEY_MIN_COUNT, -1, '1');
        int maxCount = result.getInt(KEY_MAX_COUNT, -1, '1');
        display.setTiming(duration, minCount, maxCount, delay);
        duration.delete();
        delay.delete();
        int limit = result.getInt(KEY_LIMIT, 0, '1');
        if (limit < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[26]).append(result).toString());
        }
        display.setLimit(limit);
        float interval = result.getFloat(KEY_INTERVAL, -1.0F, '1');
        if (interval <= 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[25]).append(result).toString());
        }
        float speed = result.getFloat(KEY_SPEED, -1.0F, '*');
        if (speed < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[22]).append(result).toString());
        }
        float acceleration = result.getFloat(KEY_ACCELERATION, -1.0F, '1');
        if (acceleration < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[24]).append(result).toString());
        }
        float deceleration = result.getFloat(KEY_DECELERATION, -1.0F, '1');
        if (deceleration < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[20]).append(result).toString());
        }
        float maxSpeed = result.getFloat(KEY_MAX_SPEED, -1.0F, '1');
        if (maxSpeed < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[23]).append(result).toString());
        }
        float count = result.getFloat(KEY_COUNT, -1.0F, '1');
        if (count < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[30]).append(result).toString());
        }
        float spread = result.getFloat(KEY_SPREAD, -1.0F, '*');
        if (spread < 0.0F) {
            throw new RuntimeException(new StringBuffer(messageKeys[29]).append(result).toString());
        }
        float offset = result.getInt(KEY_OFFSET, -1, '1');
        float base = 0.0F;
        float bias = getScale(KEY_BIAS, 0.0F);
        int intervalSteps = neat.crypt.Numbers.toInt(interval);
        neat.geom.Fixed speedValue = neat.geom.Fixed.fromFloat(speed);
        neat.geom.Fixed accelerationValue = neat.geom.Fixed.fromFloat(acceleration);
        neat.geom.Fixed decelerationValue = neat.geom.Fixed.fromFloat(deceleration);
        neat.geom.Fixed maxSpeedValue = neat.geom.Fixed.fromFloat(maxSpeed);
        int countSteps = neat.crypt.Numbers.toInt(count);
        neat.geom.Fixed spreadValue = neat.geom.Fixed.fromFloat(spread);
        int offsetSteps = neat.crypt.Numbers.toInt(offset);
        neat.geom.Fixed biasValue = neat.geom.Fixed.fromFloat(bias);
        float speedScale = getScale(KEY_SPEED, 1.0F);
        if (speedScale != 1.0F) {
            neat.geom.Fixed speedFactor = neat.geom.Fixed.create();
            speedFactor.assign(speedScale);
            speedValue.multiply(speedFactor);
            speedFactor.delete();
        }
        if (isHardMode()) {
            if (speedValue.greaterThan(0L)) {
                speedValue.scaleBy(neat.geom.Fixed.of(1, 5));
            }
        } else if (isEasyMode() && speedValue.greaterThan(0L)) {
            speedValue.scaleBy(neat.geom.Fixed.of(0, 5));
        }
        display.setMotion(intervalSteps, speedValue, accelerationValue, decelerationValue, maxSpeedValue, countSteps,
                spreadValue, offsetSteps, biasValue);
        speedValue.delete();
        accelerationValue.delete();
        decelerationValue.delete();
        maxSpeedValue.delete();
        spreadValue.delete();
        biasValue.delete();
        float bonusAmount = result.getFloat(KEY_BONUS_AMOUNT, -1.0F, '*');
        if (bonusAmount < 0.0F) {
            bonusAmount = 0.0F;
        }
        neat.geom.Fixed bonusValue = neat.geom.Fixed.fromFloat(bonusAmount);
        neat.crypt.ByteSource bonusKey = result.getKey(KEY_BONUS_ID);
        float bonusRate = result.getFloat(KEY_BONUS_RATE, -1.0F, '1');
        if (bonusRate < 0.0F) {
            bonusRate = 0.0F;
        }
        neat.geom.Fixed bonusRateValue = neat.geom.Fixed.fromFloat(bonusRate);
        if (isHardMode() && bonusAmount > 0.0F) {
            float doubledAmount = bonusAmount * 2.0F;
        }
        display.setBonus(bonusValue, bonusKey, bonusRateValue);
        bonusValue.delete();
        bonusRateValue.delete();
    }

    private void clearSection() {
        if (display != null) {
            display.delete();
            display = null;
        }
    }

    private void updateStage(int mode) {
        if (display == null) {
            return;
        }
        display.update(mode);
    }

    private void endSection() {
        if (display == null) {
            return;
        }
        display.flush();
    }

    public Stage getDisplay() {
        return display;
    }

    private void pauseStage() {
        if (display == null) {
            return;
        }
        display.pause();
    }

    private void resumeStage() {
        if (display == null) {
            return;
        }
        display.resume();
    }

    public void detachFrame(Frame frame) {
        if (display == null) {
            return;
        }
        display.removeFrame(frame);
    }

    public void restartStage() {
        if (display == null) {
            return;
        }
        display.restart();
    }

    public void applyStageState() {
        syncState();
    }

    private boolean stageTouchDown(int localX, int localY) {
        if (display == null) {
            return false;
        }
        return display.onTouchDown(localX, localY);
    }

    private boolean stagePointer(boolean pressed, int localX, int localY) {
        if (display == null) {
            return false;
        }
        return display.onPointer(pressed, localX, localY);
    }

    public boolean setStagePaused(boolean paused) {
        if (display == null) {
            return false;
        }
        return display.applyPause(paused);
    }

    private neat.crypt.ByteSource getStageKey() {
        if (display == null) {
            return null;
        }
        return display.getActiveKey();
    }

    private boolean stageAccepts(neat.crypt.ByteSource key) {
        if (display == null) {
            return true;
        }
        return display.accepts(key);
    }

    // returns the id of the frame bound to the line, creating it when none exists yet
    final int obtainFrame(int lineIndex) {
        if (lineIndex < 0) {
            throw new RuntimeException(new StringBuffer(messageKeys[18]).append(lineIndex).toString());
        }
        Line line = getLine(lineIndex);
        if (line == null) {
            return -1;
        }
        neat.crypt.ObjectIterator iter = frameList.iterator();
        Frame frame;
        do {
            if (!iter.hasNext()) {
                iter.delete();
                FrameSpec spec = loadFrameSpec();
                if (spec == null) {
                    throw new RuntimeException(messageKeys[19]);
                }
                Frame created = Frame.obtain(this);
                int id = frameList.add(created);
                created.setId(id);
                created.attach(lineIndex, line);
                created.bind(spec);
                spec.delete();
                Object released = null;
                ResultState result = getResultState();
                if (result != null) {
                    created.setOffset(result.getInt(KEY_FRAME_OFFSET, 0, '1'));
                }
                created.setEnabled(true);
                return id;
            }
            frame = (Frame) iter.next();
        } while (frame.getLineIndex() != lineIndex);
        iter.delete();
        return frame.getId();
    }

    private void clearFrames() {
        frameList.clear();
    }

    final void removeFrame(Frame frame) {
        detachFrame(frame);
        frameList.removeAt(frame.getId());
    }

    private void updateFrames(int mode) {
        neat.crypt.ObjectIterator iter = frameList.iterator();
        while (iter.hasNext()) {
            ((Frame) iter.next()).update(mode);
        }
        iter.delete();
    }

    private void endFrames() {
        neat.crypt.ObjectIterator iter = frameList.iterator();
        while (iter.hasNext()) {
            ((Frame) iter.next()).flush();
        }
        iter.delete();
    }

    public Frame getFrame(int index) {
        if (index >= 0 && index < frameList.size()) {
            return (Frame) frameList.get(index);
        }
        return null;
    }

    public Frame getDefaultFrame() {
        return findFrame(-1);
    }
}
