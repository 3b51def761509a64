package app.effect2;

import app.graphics.PooledCommand;
import app.graphics.PooledTask;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;

public abstract class FadeEffect extends BaseEffect {

    private static final Fixed startTicks;
    private static final Fixed endTicks;

    private static Fixed fadeInCurve;
    private static Fixed fadeOutCurve;
    private static Fixed blendCurve;
    private Fixed startCurve = null;
    private Fixed endCurve = null;
    private Matrix baseMatrix = null;
    private boolean prepared;

    private boolean running;

    private Matrix startMatrix = null;
    private Matrix targetMatrix = null;

    private int totalSteps;
    private int elapsedSteps;
    private static String errorPrefix;

    private void applyConfig(PooledTask task) {
        releaseMatrices();
        if (task.secondaryChild != null) {
            endCurve = task.secondaryChild.copy();
        }
        if (task.primaryChild != null) {
            startCurve = task.primaryChild.copy();
        }
        if (task.tertiaryStore != null) {
            baseMatrix = task.tertiaryStore.copy();
        }
        prepared = true;
        running = false;
        startMatrix = Matrix.obtain();
        targetMatrix = Matrix.obtain();
    }

    private void releaseMatrices() {
        if (!prepared) {
            return;
        }
        prepared = false;
        running = false;
        if (startMatrix != null) {
            startMatrix.delete();
            startMatrix = null;
        }
        if (targetMatrix != null) {
            targetMatrix.delete();
            targetMatrix = null;
        }
        if (endCurve != null) {
            endCurve.delete();
            endCurve = null;
        }
        if (startCurve != null) {
            startCurve.delete();
            startCurve = null;
        }
        if (baseMatrix != null) {
            baseMatrix.delete();
            baseMatrix = null;
        }
    }

    protected final void startTransition(Vector3 matrix) {
        if (running) {
            return;
        }
        running = true;
        startMatrix.set(getMatrix());
        targetMatrix.set(matrix);
        elapsedSteps = 0;
        Fixed distance = startMatrix.distanceTo(targetMatrix);
        if (startCurve != null) {
            distance.div(startCurve);
        }
        totalSteps = (int) distance.longValue();
        distance.delete();
    }

    protected final void setTarget(Vector3 matrix) {
        if (!running) {
            return;
        }
        targetMatrix.set(matrix);
    }

    protected final void stopTransition() {
        if (!running) {
            return;
        }
        running = false;
    }

    protected final boolean isRunning() {
        return running;
    }

    private void advance(int steps) {
        if (!running) {
            return;
        }
        if (elapsedSteps >= totalSteps) {
            stopTransition();
            return;
        }
        elapsedSteps += steps;
        if (elapsedSteps > totalSteps) {
            elapsedSteps = totalSteps;
        }
        Matrix position = Matrix.obtain();
        Fixed progress = Fixed.obtain();
        // blend from the start matrix toward the target, then add the scaled base offset
        progress.set((long) elapsedSteps).divInt((long) totalSteps);
        progress.mul(fadeInCurve).mul(startTicks).divInt(180L);
        progress.sin();
        progress.sub(fadeOutCurve).div(blendCurve);
        position.copyFrom(targetMatrix);
        position.z.add(endCurve);
        position.subtract(startMatrix);
        position.scale((Point) progress);
        position.add((Vector3) startMatrix);
        progress.set((long) elapsedSteps).divInt((long) totalSteps);
        progress.smooth();
        Matrix offset = Matrix.obtain();
        offset.copyFrom(baseMatrix);
        offset.scale((Point) progress);
        position.add((Vector3) offset);
        offset.delete();
        updateOffset(position);
        progress.delete();
        position.delete();
    }

    public void initialize(PooledCommand command) {
        super.initialize(command);
        if (!(command instanceof PooledTask)) {
            throw new RuntimeException(errorPrefix + command);
        }
        applyConfig((PooledTask) command);
    }

    public void onStep(int steps) {
        super.onStep(steps);
        advance(steps);
    }

    public void reuse() {
        super.reuse();
        prepared = false;
        running = false;
    }

    public void recycle() {
        releaseMatrices();
        super.recycle();
    }

    // decodes the error prefix and builds the shared curves
    static {
        char[] chars = "e\u0012\u0006\nE+\u0009\u0013YO+\u001E\u001DGIj\u0013\u0016\u0010\u0004".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] chars1 = chars;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state != 0) {
                if ((limit = limit) > index) {
                    state = 0;
                    continue;
                }
                String decoded = new String(chars1).intern();
                int index3 = limit;
                errorPrefix = decoded;
                startTicks = Fixed.fromInt(20);
                endTicks = Fixed.fromInt(145);
                fadeInCurve = Fixed.of(endTicks).div(startTicks);
                fadeOutCurve = Fixed.of(startTicks).divInt(180L).sin();
                blendCurve = Fixed.of(endTicks).divInt(180L).sin().sub(fadeOutCurve);
                break;
            }
            char[] chars2 = chars1;
            int index2 = index;
            while (true) {
                char ch = chars2[index2];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 125;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 36;
                        break;
                }
                chars2[index2] = (char) (ch ^ key);
                index++;
                if ((limit = limit) == 0) {
                    chars2 = chars1;
                    index2 = limit;
                    continue;
                }
                break;
            }
            state = 1;
        }
    }
}
