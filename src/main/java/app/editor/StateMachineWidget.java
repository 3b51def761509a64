package app.editor;

import app.pool.FrameParams;
import app.pool.Message;
import app.pool.ParamsBase;
import app.pool.TimedEmitter;
import app.scene.Animation;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.Sprite;
import app.scene.shape.Bounds;
import app.effect2.Board;
import app.effect2.Counter;
import app.effect2.Tile;

public class StateMachineWidget extends Item implements Engine, Observer
{
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_WAIT = 3;
    private static final int STATE_REVEAL = 10;
    private static final int STATE_DRAG = 11;
    private static final int STATE_CANCEL = 12;
    private static final int STATE_ADVANCE = 13;
    
    private static final int STATE_PLAYING = 20;
    private static final int STATE_FINISHED = 21;
    
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    
    private int state;
    private int elapsed;
    private boolean paused;
    private int index;
    private boolean armed;
    private int limit;
    
    private LayerBase view = null;
    private neat.geom.transform.Transform transform = null;
    private neat.crypt.dump.Handle frameA = null;
    private neat.crypt.dump.Handle frameB = null;
    private int activeFrame;
    
    private neat.crypt.IntList firstSet = null;
    private neat.crypt.IntList secondSet = null;
    
    private Scene scene = null;
    private Bounds regionA = null;
    private Bounds regionB = null;
    
    private LayerBase overlayView = null;
    private Animation overlayTexture = null;
    private neat.crypt.dump.Handle frontImage = null;
    private neat.crypt.dump.Handle sideImage = null;
    private neat.crypt.dump.Handle bottomImage = null;
    private neat.crypt.dump.Handle shadowImage = null;
    private neat.geom.vector.Vector2 shadowScale = null;
    private float alphaScale;
    private int duration;
    private int durationElapsed;
    private boolean dirty;
    
    private neat.crypt.dump.Handle leftImage = null;
    private neat.crypt.dump.Handle rightImage = null;
    private int swipeDistance;
    private Bounds swipeRegion = null;
    private LayerBase swipeView = null;
    private int swipeDir;
    private neat.geom.transform.Transform swipeMatrix = null;
    private int swipeDuration;
    
    private Bounds mainMask = null;
    private int spinFrames;
    private int spinSpeed;
    private int spinPos;
    private Bounds mainButton = null;
    private NativeWidget backButton = null;
    private NativeWidget nextButton = null;
    private NativeWidget toggleButton = null;
    
    private static neat.system.ObjectPool pool;
    
    private void resetState(TimedEmitter emitter)
    {
        resetToIdle();
        
        state = STATE_IDLE;
        paused = false;
        index = 0;
        armed = false;
    }
    
    private void resetToIdle()
    {
        state = STATE_IDLE;
    }
    
    private void setState(int state)
    {
        this.state = state;
        elapsed = 0;
        
        switch (this.state) {
            case STATE_IDLE:
                break;
            case STATE_RUNNING:
                break;
            case STATE_REVEAL:
                if (armed)
                    setState(STATE_PLAYING);
                else
                    setState(STATE_WAIT);
                break;
            case STATE_DRAG:
            case STATE_CANCEL:
                setState(STATE_WAIT);
                break;
            case STATE_WAIT:
                stopPlayback();
                break;
            case STATE_ADVANCE:
                break;
            case STATE_PLAYING:
                startPlayback();
                if (! isLocked())
                    setState(STATE_RUNNING);
                break;
            case STATE_FINISHED:
                finishPlayback();
                break;
        }
    }
    
    public void setLimit(int limit)
    {
        armed = true;
        this.limit = limit;
    }
    
    private void setPaused(boolean paused)
    {
        this.paused = paused;
    }
    
    private void advance(int duration)
    {
        if (! isAttached()) {
            setState(STATE_IDLE);
            return;
        }
        
        elapsed += duration;
        
        switch (state) {
            case STATE_IDLE:
                break;
            case STATE_RUNNING:
                if (isExpired())
                    setState(STATE_WAIT);
                break;
            case STATE_ADVANCE:
                setIndex(index + 1);
                setState(STATE_RUNNING);
                break;
            case STATE_PLAYING:
                if (! isLocked())
                    setState(STATE_RUNNING);
                if (elapsed >= limit)
                    setState(STATE_FINISHED);
                break;
        }
    }
    
    private void setIndex(int index)
    {
        if (this.index == index)
            return;
        
        this.index = index;
        
        updateView();
        updateButtons();
    }
    
    private void loadView(TimedEmitter emitter)
    {
        releaseViews();
        
        if (emitter.viewId != null) {
            view = getResources().findLayer(emitter.viewId);
            if (view == null)
                throw new RuntimeException(messages[5] + emitter.viewId);
            view.setEnabled(false);
        }
        transform = neat.geom.transform.Transform.create();
        if (view != null)
            transform.setOffset8(view.getTransform());
        activeFrame = 0;
        updateView();
    }
    
    private void releaseViews()
    {
        if (view != null) {
            view.delete();
            view = null;
        }
        if (frameA != null) {
            frameA.delete();
            frameA = null;
        }
        if (frameB != null) {
            frameB.delete();
            frameB = null;
        }
        if (transform != null) {
            transform.delete();
            transform = null;
        }
    }
    
    private void loadFrames(FrameParams params)
    {
        if (params.frameA != null)
            frameA = params.frameA.copy();
        if (params.frameB != null)
            frameB = params.frameB.copy();
        
        updateView();
    }
    
    private int frameCount()
    {
        if (frameB == null)
            return 1;
        else
            return 2;
    }
    
    private void updateView()
    {
        if (activeFrame != index) {
            activeFrame = index;
            
            neat.crypt.dump.Handle frame = null;
            if (activeFrame == MODE_ONE)
                frame = frameA;
            else
                if (activeFrame == MODE_TWO)
                    frame = frameB;
            
            if (frame == null) {
                if (view != null)
                    view.setEnabled(false);
                activeFrame = 0;
                return;
            }
            
            if (view instanceof AnimatedSprite)
                ((AnimatedSprite) view).setModelFromSource(frame);
        }
        
        boolean visible = isActive();
        float alpha = getFade();
        if (visible && alpha == 0) visible = false;
        if (! visible) {
            if (view != null)
                view.setEnabled(false);
        } else
            if (view != null) {
                if (view instanceof Sprite) {
                    if (alpha == 1)
                        ((Sprite) view).resetScale();
                    else
                        ((Sprite) view).setFade(alpha);
                }
                view.setEnabled(true);
            }
        updateMatrix();
    }
    
    private final void updateMatrix()
    {
        if (view == null) return;
        
        neat.geom.transform.Transform xf = neat.geom.transform.Transform.create();
        xf.assign(transform);
        xf.copyFrom(getOffset());
        view.applyState(xf);
        xf.delete();
    }
        
    private void loadSets(TimedEmitter emitter)
    {
        releaseSets();
        
        if (emitter.xValues != null) {
            firstSet = neat.crypt.IntList.create();
            neat.crypt.ObjectList list = neat.crypt.PacketCodec.parseList(emitter.xValues, ',');
            neat.crypt.ObjectIterator iter = list.iterator();
            while (iter.hasNext()) {
                neat.crypt.ByteSource data = (neat.crypt.ByteSource) iter.next();
                int value = neat.crypt.PacketCodec.parseInt(data, -1000);
                if (value != -1000)
                    firstSet.add(value);
            }
            iter.delete();
            list.destroyAll();
            list.delete();
            iter = null;
            list = null;
        }
        if (emitter.yValues != null) {
            secondSet = neat.crypt.IntList.create();
            neat.crypt.ObjectList list = neat.crypt.PacketCodec.parseList(emitter.yValues, ',');
            neat.crypt.ObjectIterator iter = list.iterator();
            while (iter.hasNext()) {
                neat.crypt.ByteSource data = (neat.crypt.ByteSource) iter.next();
                int value = neat.crypt.PacketCodec.parseInt(data, -1000);
                if (value != -1000)
                    secondSet.add(value);
            }
            iter.delete();
            list.destroyAll();
            list.delete();
            iter = null;
            list = null;
        }
        
        if (emitter.primaryBounds != null)
            regionA = emitter.primaryBounds.duplicate();
        else {
            regionA = Bounds.create();
            regionA.setCentered(0, 0, 2, 2);
        }
        if (emitter.secondaryBounds != null)
            regionB = emitter.secondaryBounds.duplicate();
        else {
            regionB = Bounds.create();
            regionB.copyFrom(regionA);
        }
    }
    
    public void releaseSets()
    {
        clearScene();
        
        if (firstSet != null) {
            firstSet.delete();
            firstSet = null;
        }
        if (secondSet != null) {
            secondSet.delete();
            secondSet = null;
        }
        if (regionA != null) {
            regionA.delete();
            regionA = null;
        }
        if (regionB != null) {
            regionB.delete();
            regionB = null;
        }
    }
    
    public void setScene(Scene other)
    {
        clearScene();
        
        this.scene = other;
        computeLayout();
        
        clearOverlayTexture();
        
        updateFocus();
    }
    
    public void loadDefaultScene()
    {
        setScene(Scene.create());
    }
    
    public void clearScene()
    {
        if (scene != null) {
            scene.delete();
            scene = null;
        }
        
        clearOverlayTexture();
        
        updateFocus();
    }
    
    private void checkSceneDone(int duration)
    {
        if (state != STATE_RUNNING) return;
        
        if (scene != null && ! scene.isReady())
            setState(STATE_DRAG);
    }
    
    private void computeLayout()
    {
        int aCount = 0;
        if (firstSet != null)
            aCount = firstSet.size();
        int bCount = 0;
        if (secondSet != null)
            bCount = secondSet.size();
        
        neat.geom.vector.Vector2 region = neat.geom.vector.Vector2.create();
        region.setSize(400, 300);
        neat.geom.Fixed lowestFound = neat.geom.Fixed.create();
        lowestFound.set(1000000);
        
        boolean isDone = false;
        for (int pass = 0; pass < 2 && ! isDone; pass++) {
            boolean isFirst = pass == 0;
            int length = aCount < bCount ? bCount : aCount;
            
            for (int index = 0; index < length && ! isDone; index++) {
                if (index < aCount) {
                    int count = index < bCount ? index : bCount;
                    for (int offset = 0; offset < count && ! isDone; offset++)
                        isDone |= placeCandidate(region, lowestFound, index, offset, isFirst);
                }
                if (index < bCount) {
                    int count = index + 1 < aCount ? index + 1 : aCount;
                    for (int offset = 0; offset < count && ! isDone; offset++)
                        isDone |= placeCandidate(region, lowestFound, offset, index, isFirst);
                }
            }
        }
        region.x.clamp(400);
        region.y.clamp(300);
        
        neat.geom.transform.Transform range = neat.geom.transform.Transform.create();
        range.setOffset8(getOffset());
        range.x.assign(region.x);
        range.y.assign(region.y);
        applyLayout(range);
        range.delete();
        region.delete();
        lowestFound.delete();
    }
    
    private boolean placeCandidate(neat.geom.vector.Vector2 region,
                                   neat.geom.Fixed result,
                                   int dx, int dy, boolean isFirst)
    {
        int x = firstSet.get(dx);
        int y = secondSet.get(dy);
        int found = 0;
        Bounds test = Bounds.create();
        if (isFirst)
            test.copyFrom(regionB);
        else
            test.copyFrom(regionA);
        test.setPoint(x, y);
        
        if (scene != null) {
            if (scene.layout.isSet()) {
                int area = scene.layout.overlapArea(test);
                if (found < area)
                    found = area;
            }
            
            if (scene.target != null) {
                neat.geom.linear.Vector3 pose = scene.target.getPose();
                int px = (int) pose.getX().longValue();
                int py = (int) pose.getY().longValue();
                int radius = 0;
                if (scene.target instanceof Counter)
                    radius = (int) ((Counter) scene.target).getRadius().longValue();
                if (radius > 0) {
                    Bounds inner = Bounds.create();
                    inner.setRect(px - radius, py - radius, px + radius, py + radius);
                    int area = inner.overlapArea(test);
                    if (found < area)
                        found = area;
                    inner.delete();
                    inner = null;
                }
            }
            if (scene.tileA != null && scene.tileA.layout.isSet()) {
                int area = scene.tileA.layout.overlapArea(test);
                if (found < area)
                    found = area;
            }
            if (scene.tileB != null && scene.tileB.layout.isSet()) {
                int area = scene.tileB.layout.overlapArea(test);
                if (found < area)
                    found = area;
            }
            if (scene.layout.isSet()) {
                int area = scene.layout.overlapArea(test);
                if (found < area)
                    found = area;
            }
        }
        test.delete();
        test = null;
        
        if (result.isGreaterThan(found)) {
            region.x.set((long) x);
            region.y.set((long) y);
            result.set((long) found);
        }
        return !result.isPositive();
    }
    
    private int measureOverlap(Bounds other)
    {
        if (other == null) return 0;
        
        neat.geom.linear.Vector3 pose = getOffset();
        Bounds inner = Bounds.create();
        inner.copyFrom(regionA);
        inner.setPoint((int) pose.getX().longValue(), (int) pose.getY().longValue());
        int area = other.overlapArea(inner);
        inner.delete();
        
        if (area < 0) return 0;
        
        return area;
    }
    
    private void loadOverlay(TimedEmitter emitter)
    {
        releaseOverlay();
        
        if (emitter.overlayId != null) {
            overlayView = getResources().findLayer(emitter.overlayId);
            if (overlayView == null)
                throw new RuntimeException(messages[6] + emitter.overlayId);
            overlayView.setEnabled(false);
        }
        
        if (emitter.frontImage != null)
            frontImage = emitter.frontImage.copy();
        if (emitter.sideImage != null)
            sideImage = emitter.sideImage.copy();
        if (emitter.bottomImage != null)
            bottomImage = emitter.bottomImage.copy();
        if (emitter.shadowImage != null) {
            shadowImage = emitter.shadowImage.copy();
            if (emitter.shadowExtent != null)
                shadowScale = emitter.shadowExtent.duplicate();
        }
        
        alphaScale = emitter.alphaScale;
        duration = emitter.duration;
        durationElapsed = 0;
        
        dirty = true;
    }
    
    private void releaseOverlay()
    {
        if (overlayView != null) {
            overlayView.delete();
            overlayView = null;
        }
        if (overlayTexture != null) {
            overlayTexture.delete();
            overlayTexture = null;
        }
        if (frontImage != null) {
            frontImage.delete();
            frontImage = null;
        }
        if (sideImage != null) {
            sideImage.delete();
            sideImage = null;
        }
        if (bottomImage != null) {
            bottomImage.delete();
            bottomImage = null;
        }
        if (shadowImage != null) {
            shadowImage.delete();
            shadowImage = null;
        }
        if (shadowScale != null) {
            shadowScale.delete();
            shadowScale = null;
        }
    }
    
    private void clearOverlayTexture()
    {
        if (overlayTexture != null) {
            if (overlayView instanceof AnimatedSprite)
                ((AnimatedSprite) overlayView).clearState();
            
            overlayTexture.delete();
            overlayTexture = null;
        }
        
        dirty = true;
    }
    
    private void buildOverlay()
    {
        if (! dirty) return;
        if (overlayView == null || frontImage == null) return;
        if (scene == null) return;
        if (! scene.isReady()) return;
        
        Board board = Engine.getBoard();
        if (board != null && ! board.allLayersReady()) return;
        
        dirty = false;
        
        Animation frontOverlay = getResources().findAnimation(frontImage);
        if (frontOverlay == null)
            throw new RuntimeException(messages[4] + frontImage);
        overlayTexture = frontOverlay.newInstance();
        frontOverlay.delete();
        frontOverlay = null;
        
        if (scene.target != null && bottomImage != null) {
            Animation low = getResources().findAnimation(bottomImage);
            if (low == null)
                throw new RuntimeException(messages[2] + bottomImage);
            neat.geom.linear.Vector3 pose = scene.target.getPose();
            int x = (int) pose.getX().longValue();
            int y = (int) pose.getY().longValue();
            low.setScale(1, 1);
            low.draw(overlayTexture, x - low.width() / 2, y - low.height() / 2);
            low.delete();
            low = null;
        }
        
        if ((scene.tileA != null || scene.tileB != null) && sideImage != null) {
            Animation middle = getResources().findAnimation(sideImage);
            if (middle == null)
                throw new RuntimeException(messages[2] + sideImage);
            middle.setScale(1, 1);
            for (int side = 0; side < 2; side++) {
                Tile tile = side == 0 ? scene.tileA : scene.tileB;
                if (tile != null && tile.layout.isSet()) {
                    int x = (tile.layout.left + tile.layout.right) / 2;
                    int y = (tile.layout.top + tile.layout.bottom) / 2;
                    middle.draw(overlayTexture, x - middle.width() / 2, y - middle.height() / 2);
                }
            }
            middle.delete();
            middle = null;
        }
        
        if ((scene.layout.isSet() || scene.forceRender) && shadowImage != null) {
            Animation top = getResources().findAnimation(shadowImage);
            if (top == null)
                throw new RuntimeException(messages[3] + shadowImage);
            top.setScale(1, 1);
            
            int x = (scene.layout.left + scene.layout.right) / 2;
            int y = (scene.layout.top + scene.layout.bottom) / 2;
            int width = scene.layout.right - scene.layout.left;
            int height = scene.layout.bottom - scene.layout.top;
            int splatWidth = top.width();
            int splatHeight = top.height();
            if (shadowScale != null) {
                int factor = (int) shadowScale.x.longValue();
                if (factor > 0) width = width * splatWidth / factor;
                factor = (int) shadowScale.y.longValue();
                if (factor > 0) height = height * splatHeight / factor;
            }
            
            Bounds target = Bounds.create();
            target.setRect(0, 0, splatWidth, splatHeight);
            Bounds out = Bounds.create();
            out.setCentered(x, y, width, height);
            top.drawClipped(target, overlayTexture, out);
            target.delete();
            out.delete();
            top.delete();
            top = null;
        }
        
        if (overlayView instanceof AnimatedSprite)
            ((AnimatedSprite) overlayView).setModel(overlayTexture);
        
        updateOverlayAlpha();
    }
    
    private void updateOverlayAlpha()
    {
        boolean visible = isActive();
        float alpha = getAlpha() * alphaScale;
        if (duration > 0)
            alpha *= (float) durationElapsed / (float) duration;
        if (visible && alpha == 0) visible = false;
        
        if (! visible) {
            if (overlayView != null)
                overlayView.setEnabled(false);
        } else
            if (overlayView != null) {
                if (overlayView instanceof Sprite)
                    ((Sprite) overlayView).setScale(alpha, 1);
                overlayView.setEnabled(true);
            }
    }
    
    private void advanceOverlayTimer(int step)
    {
        if (state != STATE_RUNNING) return;
        
        if (dirty) {
            buildOverlay();
            if (dirty) return;
        }
        if (duration == 0) return;
        
        durationElapsed += step;
        if (durationElapsed >= duration)
            duration = 0;
        updateOverlayAlpha();
    }
    
    private void loadSwipe(TimedEmitter emitter)
    {
        releaseSwipe();
        
        if (emitter.leftImage != null)
            leftImage = emitter.leftImage.copy();
        if (emitter.rightImage != null)
            rightImage = emitter.rightImage.copy();
        swipeDistance = emitter.swipeDistance;
        if (emitter.swipeBounds != null)
            swipeRegion = emitter.swipeBounds.duplicate();
        swipeDir = 0;
        swipeMatrix = neat.geom.transform.Transform.create();
        swipeDuration = emitter.swipeDuration;
        spinSpeed = emitter.spinSpeed;
        spinFrames = emitter.spinFrames;
        spinPos = 0;
    }
    
    private void releaseSwipe()
    {
        if (swipeView != null) {
            swipeView.delete();
            swipeView = null;
        }
        swipeDir = 0;
        if (leftImage != null) {
            leftImage.delete();
            leftImage = null;
        }
        if (rightImage != null) {
            rightImage.delete();
            rightImage = null;
        }
        if (swipeRegion != null) {
            swipeRegion.delete();
            swipeRegion = null;
        }
        if (swipeMatrix != null) {
            swipeMatrix.delete();
            swipeMatrix = null;
        }
    }
    
    private void updateFocus()
    {
        if (scene != null && scene.isReady()) {
            if (scene.aActive && scene.tileA != null
            && ! scene.tileA.locked
            && scene.tileA.dirty) {
                Board board = Engine.getBoard();
                if (board != null && board.getEditTarget() != scene.tileA) {
                    setFocus(MODE_ONE);
                    return;
                }
            }
            if (scene.tileB != null && scene.cActive
            && ! scene.tileB.locked
            && scene.tileB.dirty) {
                Board board = Engine.getBoard();
                if (board != null && board.getEditTarget() != scene.tileB) {
                    setFocus(MODE_TWO);
                    return;
                }
            }
        }
        
        setFocus(MODE_NONE);
    }
    
    private void setFocus(int dir)
    {
        int old = swipeDir;
        swipeDir = dir;
        if (swipeView != null) {
            swipeView.delete();
            swipeView = null;
        }
        switch (swipeDir) {
            case MODE_NONE:
                return;
            case MODE_ONE:
                if (scene == null || ! scene.isReady() || scene.tileA == null)
                    break;
                startFocusTween(scene.tileA);
                break;
            case MODE_TWO:
                if (scene == null || ! scene.isReady() || scene.tileB == null)
                    break;
                startFocusTween(scene.tileB);
                break;
        }
        if (swipeView == null) {
            setFocus(MODE_NONE);
            return;
        }
        updateClips();
    }
    
    private void startFocusTween(Tile target)
    {
        if (swipeDir != MODE_ONE && swipeDir != MODE_TWO) return;
        
        neat.geom.transform.Transform start = neat.geom.transform.Transform.create();
        start.x.set((long) ((target.layout.left + target.layout.right) / 2));
        start.y.set((long) ((target.layout.top + target.layout.bottom) / 2));
        neat.geom.transform.Transform end = neat.geom.transform.Transform.create();
        end.set(target.layout.right - target.layout.left, target.layout.bottom - target.layout.top, 0L);
        end.setScalar((neat.geom.Point) neat.geom.Fixed.ZERO);
        startSwipeTween(start, end);
        start.delete();
        end.delete();
    }
    
    private void startSwipeTween(neat.geom.transform.Transform start, neat.geom.transform.Transform end)
    {
        neat.crypt.dump.Handle sheet;
        neat.geom.transform.Transform compute = neat.geom.transform.Transform.create();
        compute.z.set((long) spinFrames);
        
        // Prefer the left sheet near the right edge and the right sheet near the left edge
        boolean pref;
        if (start.x.isLessThan(150))
            pref = false;
        else
            if (start.x.isGreaterThan(650))
                pref = true;
            else
                if (swipeRegion != null) {
                    Bounds shareLimit = Bounds.create();
                    neat.geom.Fixed interim = neat.geom.Fixed.create();
                    int first = 0;
                    int second = 0;
                    shareLimit.copyFrom(swipeRegion);
                    interim.setFrom(end.x).subtract((long) swipeDistance).negate().assign(start.x);
                    shareLimit.setPoint((int) interim.longValue(), (int) start.y.longValue());
                    first = measureOverlap(shareLimit);
                    shareLimit.copyFrom(swipeRegion);
                    interim.setFrom(end.x).subtract((long) swipeDistance).assign(start.x);
                    shareLimit.setPoint((int) interim.longValue(), (int) start.y.longValue());
                    second = measureOverlap(shareLimit);
                    if (start.x.isGreaterThan(300))
                        if (first > 0 && first > second)
                            pref = false;
                        else
                            pref = true;
                    else
                        if (second > 0 && second > first)
                            pref = true;
                        else
                            pref = false;
                    
                    shareLimit.delete();
                    shareLimit = null;
                    interim.delete();
                    interim = null;
                } else
                    pref = start.x.isGreaterThan(300);
        
        if (pref) {
            sheet = leftImage;
            compute.x.set((long) -swipeDistance);
            compute.x.add(end.x);
        } else {
            sheet = rightImage;
            compute.x.set((long) swipeDistance);
            compute.x.assign(end.x);
        }
        
        swipeMatrix.assign(start);
        swipeMatrix.copyFrom((neat.geom.linear.Vector3) compute);
        
        swipeView = getResources().findLayer(sheet);
        if (swipeView == null)
            throw new RuntimeException(messages[0] + sheet);
        swipeView.setEnabled(false);
        compute.delete();
        compute = null;
        
        updateClips();
    }
    
    private void updateClips()
    {
        boolean clip = isActive() && swipeDir != MODE_NONE;
        float alpha = getAlpha();
        if (clip && alpha == 0) clip = false;
        
        if (! clip) {
            if (swipeView != null)
                swipeView.setEnabled(false);
        } else {
            updateSwipeMatrix();
            if (swipeView != null) {
                if (swipeView instanceof Sprite)
                    ((Sprite) swipeView).setFade(alpha);
                swipeView.setEnabled(true);
            }
        }
    }
    
    private void updateSwipeMatrix()
    {
        if (swipeDir == MODE_NONE) return;
        if (swipeView == null) return;
        
        neat.geom.transform.Transform compute = neat.geom.transform.Transform.create();
        compute.x.set((long) spinPos).offset((long) spinSpeed).scale(2L);
        compute.x.normalize();
        compute.x.scale((long) swipeDuration);
        compute.copyFrom((neat.geom.linear.Vector3) swipeMatrix);
        swipeView.applyState(compute);
        compute.delete();
        compute = null;
    }
    
    private void advanceSpin(int step)
    {
        if (swipeDir == MODE_NONE) return;
        spinPos += step;
        if (spinPos > spinSpeed)
            spinPos = spinSpeed > 0 ? spinPos % spinSpeed : 0;
        updateSwipeMatrix();
    }
    
    private void loadClips(TimedEmitter emitter)
    {
        releaseClips();
        
        if (emitter.hitBounds != null) {
            mainButton = emitter.hitBounds.duplicate();
            if (! mainButton.isSet()) {
                mainButton.delete();
                mainButton = null;
            } else
                mainMask = (Bounds) mainButton.get();
        }
        if (emitter.nextButtonSpec != null)
            nextButton = createButton(emitter.nextButtonSpec);
        if (emitter.backButtonSpec != null)
            backButton = createButton(emitter.backButtonSpec);
        if (emitter.toggleButtonSpec != null)
            toggleButton = createButton(emitter.toggleButtonSpec);
        
        updateClipMatrix();
    }
    
    private void releaseClips()
    {
        if (mainButton != null) {
            mainButton.delete();
            mainButton = null;
        }
        if (mainMask != null) {
            mainMask.delete();
            mainMask = null;
        }
        if (nextButton != null) {
            nextButton.delete();
            nextButton = null;
        }
        if (backButton != null) {
            backButton.delete();
            backButton = null;
        }
        if (toggleButton != null) {
            toggleButton.delete();
            toggleButton = null;
        }
    }
    
    private void updateButtons()
    {
        if (index > 0) {
            boolean hasMore = frameCount() > index;
            if (nextButton != null)
                nextButton.setVisible(! hasMore);
            if (backButton != null)
                backButton.setVisible(hasMore);
        }
        invalidate();
    }
    
    private final void updateClipMatrix()
    {
        if (transform == null || mainButton == null) return;
        
        neat.geom.transform.Transform trans = neat.geom.transform.Transform.create();
        trans.assign(transform);
        trans.copyFrom(getOffset());
        mainButton.copyFrom(mainMask);
        mainButton.setPoint((int) trans.x.longValue(), (int) trans.y.longValue());
        trans.delete();
    }
    
    private boolean hitTest(int x, int y)
    {
        if (mainButton == null) return false;
        if (! mainButton.contains(x, y)) return false;
        if (state != STATE_RUNNING) return true;
        if (! isInputEnabled()) return true;
        
        if (nextButton != null && nextButton.isPressed())
            setState(STATE_REVEAL);
        if (backButton != null && backButton.isPressed())
            setState(STATE_ADVANCE);
        
        return true;
    }
    
    public void attachTo(NativeWidget widget)
    {
        if (isLocked()) return;
        
        if (widget == nextButton)
            setState(STATE_REVEAL);
        if (widget == backButton)
            setState(STATE_ADVANCE);
    }
    
    public void detachFrom(NativeWidget widget)
    {
        // Do nothing
    }
    
    public void unbind(NativeWidget widget)
    {
        if (widget == nextButton)
            nextButton = null;
        if (widget == backButton)
            backButton = null;
        if (widget == toggleButton)
            toggleButton = null;
    }
    
    public void onSelectionChanged(CheckBox widget, boolean down)
    {
        if (isLocked()) return;
        
        if (widget == toggleButton)
            setPaused(down);
    }
    
    public void dismiss()
    {
        setState(STATE_CANCEL);
    }
    
    public boolean isDone()
    {
        return state == STATE_WAIT || state == STATE_IDLE;
    }
    
    public boolean isPaused()
    {
        return paused;
    }
    
    public boolean canInteract()
    {
        return false;
    }
    
    public boolean isShowing()
    {
        return scene != null;
    }
    
    public boolean showTile(Tile tile, boolean activeOnly)
    {
        if (scene == null) return false;
        if (! scene.isReady()) return false;
        
        if (scene.tileA == tile && (! activeOnly || scene.aActive)) return true;
        if (scene.tileB == tile && (! activeOnly || scene.cActive)) return true;
        return false;
    }
    
    public boolean showCounter(Counter target)
    {
        if (scene == null) return false;
        if (! scene.isReady()) return false;
        
        if (scene.target != null && scene.target != target) return false;
        return true;
    }
    
    public void addTile(Tile table)
    {
        setState(STATE_DRAG);
        updateFocus();
    }
    
    public void removeTile(Tile table)
    {
        updateFocus();
    }
    
    protected void onAttach(ParamsBase params)
    {
        super.onAttach(params);
        
        if (! (params instanceof FrameParams))
            throw new RuntimeException(messages[1] + params);
        loadFrames((FrameParams) params);
        setIndex(MODE_ONE);
    }
    
    protected void onPrepare()
    {
        super.onPrepare();
    }
    
    protected void onScale(float scale)
    {
        super.onScale(scale);
        updateView();
        updateButtons();
        updateOverlayAlpha();
        updateClips();
    }
    
    protected boolean canClose()
    {
        return true;
    }
    
    protected void onRefresh()
    {
        super.onRefresh();
        updateMatrix();
        updateClipMatrix();
    }
    
    protected void onConfigure(Message msg)
    {
        super.onConfigure(msg);
        
        if (! (msg instanceof TimedEmitter))
            throw new RuntimeException(messages[1] + msg);
        TimedEmitter data = (TimedEmitter) msg;
        
        resetState(data);
        loadView(data);
        loadSets(data);
        loadClips(data);
        loadOverlay(data);
        loadSwipe(data);
        
        setState(STATE_RUNNING);
    }
    
    protected void onDetach()
    {
        releaseViews();
        releaseSets();
        releaseClips();
        releaseOverlay();
        releaseSwipe();
        resetToIdle();
        super.onDetach();
    }
    
    protected void onUpdate()
    {
        super.onUpdate();
        updateView();
        updateButtons();
        updateOverlayAlpha();
        updateClips();
    }
    
    protected void onTick(int step)
    {
        super.onTick(step);
        advance(step);
        advanceOverlayTimer(step);
        advanceSpin(step);
    }
    
    protected void onReset()
    {
        super.onReset();
    }
    
    protected boolean onTouch(int x, int y)
    {
        if (hitTest(x, y))
            return true;
        return super.onTouch(x, y);
    }
    
    public static StateMachineWidget create(Scene2 scene)
    {
        StateMachineWidget other = (StateMachineWidget) pool.obtain();
        other.bind(scene);
        return other;
    }
    
    public void delete()
    {
        pool.release(this);
    }
    
    private static Class loaderClass;
    
    static Class loadClass(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static String[] messages;
    
    static {
        String[] messages = new String[8];
        
        messages[0] = decode("\u00055Jt9\u00082Jt;\u0002*\u000F' \n#\u000FuvK");
        messages[1] = decode("\u00055\u001E'-K2\u0003i8K(\u000Fd#\u0019>P'");
        messages[2] = decode("\u00055Jt9\u00082Jh:\u000E(\u0006f5K3\u0007f+\u000E`J");
        messages[3] = decode("\u00055Jt9\u00082Jt$\n>\u0005pl\u00027\u000B`)Qz");
        messages[4] = decode("\u00055Jt9\u00082Ja>\u00044\u001E'%\u0006;\rbvK");
        messages[5] = decode("\u00055Jt9\u00082Jq%\u000E-Jk-\u0012?\u0018=l");
        messages[6] = decode("\u00055Jt9\u00082Jh:\u000E(\u0006f5K6\u000B~)\u0019`J");
        messages[7] = decode("\n*\u001A))\u000F3\u001Eh>E\u0009\u001Ef8\u000E\u0017\u000Bd$\u00024\u000FP%\u000F=\u000Fs");

        StateMachineWidget.messages = messages;
    }
    
    static {
        pool = new neat.system.ObjectPool(loaderClass != null ? loaderClass : (loaderClass = loadClass(messages[7])));
    }
    
    // Strings are stored XOR-scrambled with a repeating five-value key
    private static String decode(String text)
    {
        char[] data = text.toCharArray();
        for (int i = 0; i < data.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 76;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
