package app.effect2;

import app.graphics.PooledCommand;
import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import app.effect.ButtonScreen;
import app.effect.FlashEffect;
import app.scene.LayerBase;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.system.Poolable;

public abstract class BaseEffect implements Poolable {
    private static String[] stringTable;

    protected Board board = null;
    private boolean ready;

    protected LayerBase primaryHandle = null;
    private Matrix matrix = null;

    protected LayerBase secondaryHandle = null;
    private Matrix secondaryMatrix = null;

    private ByteSource primaryParam = null;

    private ByteSource secondaryParam = null;

    private Matrix offsetMatrix = null;

    private ByteSource sessionHandle = null;
    private int duration;
    private Fixed timeRange = null;

    private boolean updating;
    private ObjectList pendingList = null;
    private boolean deleted;

    private void applyParams(PooledCommand command) {
        releaseResources();
        ready = true;
        if (command.primary != null) {
            primaryHandle = board.getEngine().createLayer(command.primary);
            if (primaryHandle == null) {
                throw new RuntimeException(stringTable[1] + command.primary);
            }
            primaryHandle.setEnabled(false);
        }
        matrix = Matrix.obtain();
        if (command.source != null) {
            secondaryHandle = board.getEngine().createLayer(command.source);
            if (secondaryHandle == null) {
                throw new RuntimeException(stringTable[0] + command.source);
            }
            secondaryHandle.setEnabled(false);
        }
        secondaryMatrix = Matrix.obtain();
        if (command.sink != null) {
            primaryParam = command.sink.copy();
        }
        if (command.sinkAlt != null) {
            secondaryParam = command.sinkAlt.copy();
        }
        if (command.store != null) {
            offsetMatrix = command.store.copy();
        }
        duration = command.retries;
        if (command.extra != null) {
            timeRange = command.extra.copy();
        }
        updating = false;
    }

    private void releaseResources() {
        if (!ready) {
            return;
        }
        ready = false;
        if (primaryHandle != null) {
            primaryHandle.delete();
            primaryHandle = null;
        }
        if (matrix != null) {
            matrix.delete();
            matrix = null;
        }
        if (secondaryHandle != null) {
            secondaryHandle.delete();
            secondaryHandle = null;
        }
        if (secondaryMatrix != null) {
            secondaryMatrix.delete();
            secondaryMatrix = null;
        }
        if (primaryParam != null) {
            primaryParam.delete();
            primaryParam = null;
        }
        stopSession();
        if (secondaryParam != null) {
            secondaryParam.delete();
            secondaryParam = null;
        }
        if (offsetMatrix != null) {
            offsetMatrix.delete();
            offsetMatrix = null;
        }
        if (timeRange != null) {
            timeRange.delete();
            timeRange = null;
        }
        if (updating) {
            disableUpdates();
        }
    }

    /** Stops the emitter this effect started, marks it done and lets go of its session handle. */
    private void stopSession() {
        if (sessionHandle != null) {
            if (board.getScene() != null) {
                EmitterState emitter = board.getScene().findEmitter(sessionHandle);
                if (emitter != null) {
                    emitter.stop();
                    emitter.setDone(true);
                }
            }
            sessionHandle.delete();
            sessionHandle = null;
        }
    }

    protected final void syncTransform(Vector3 transform) {
        if (!ready) {
            return;
        }
        matrix.set(transform);
        if (primaryHandle != null) {
            primaryHandle.setTransform(matrix);
            primaryHandle.setEnabled(true);
        }
        if (secondaryParam != null) {
            if (board.getScene() != null) {
                stopSession();
                Builder builder = board.getScene().createBuilder(FlashEffect.keyRegister);
                if (builder != null) {
                    builder.setEngine(board.getEngine());
                    EmitterState emitter = builder.build();
                    if (emitter != null) {
                        sessionHandle = emitter.getId().copy();
                        Matrix emitterTransform = Matrix.obtain();
                        emitterTransform.copyFrom(matrix);
                        if (offsetMatrix != null) {
                            emitterTransform.add((Vector3) offsetMatrix);
                        }
                        emitter.setTransform(emitterTransform);
                        emitterTransform.delete();
                        if (secondaryParam != null) {
                            emitter.setParam(FlashEffect.keyHandle, secondaryParam);
                        }
                        emitter.start();
                    }
                }
            }
        }
    }

    protected final void suspend() {
        if (!ready) {
            return;
        }
        if (primaryHandle != null) {
            primaryHandle.setEnabled(false);
        }
        if (secondaryHandle != null) {
            secondaryHandle.setEnabled(false);
        }
        if (sessionHandle != null) {
            Context scene = board.getScene();
            if (scene != null) {
                EmitterState emitter = scene.findEmitter(sessionHandle);
                if (emitter != null) {
                    emitter.stop();
                }
            }
        }
    }

    protected final void updateOffset(Vector3 transform) {
        if (!ready) {
            return;
        }
        matrix.set(transform);
        if (primaryHandle != null) {
            primaryHandle.setTransform(matrix);
        }
        if (sessionHandle != null) {
            Context scene = board.getScene();
            if (scene != null) {
                EmitterState emitter = scene.findEmitter(sessionHandle);
                if (emitter != null) {
                    Matrix emitterTransform = Matrix.obtain();
                    emitterTransform.copyFrom(matrix);
                    if (offsetMatrix != null) {
                        emitterTransform.add((Vector3) offsetMatrix);
                    }
                    emitter.setTransform(emitterTransform);
                    emitterTransform.delete();
                }
            }
        }
    }

    public Vector3 getMatrix() {
        return matrix;
    }

    protected final void updateSecondary(Vector3 transform) {
        if (!ready) {
            return;
        }
        if (transform != null) {
            secondaryMatrix.set(transform);
            if (secondaryHandle != null) {
                secondaryHandle.setTransform(secondaryMatrix);
                secondaryHandle.setEnabled(true);
            }
        } else if (secondaryHandle != null) {
            secondaryHandle.setEnabled(false);
        }
    }

    protected final void applyPriority() {
        Context scene = board.getScene();
        if (scene == null) {
            return;
        }
        Builder builder = scene.createBuilder(ButtonScreen.keyTitle);
        if (builder == null) {
            return;
        }
        builder.setEngine(board.getEngine());
        EmitterState emitter = builder.build();
        if (emitter == null) {
            return;
        }
        emitter.setTransform(matrix);
        int priority = 100;
        if (board.isPrimaryHit()) {
            priority = 60;
        }
        emitter.setInt(ButtonScreen.keyScale, priority);
        if (primaryParam != null) {
            emitter.setParam(ButtonScreen.keyPanel, primaryParam);
        }
        emitter.start();
    }

    protected void updateTime(Point point) {
        if (duration == 0) {
            return;
        }
        if (timeRange == null) {
            return;
        }
        if (primaryHandle == null) {
            return;
        }
        Fixed value = Fixed.obtain();
        value.set(point);
        value.mul(timeRange);
        if (value.isNegative()) {
            value.set(0L);
        }
        value.mul((long) duration);
        int i = (int) value.longValue();
        primaryHandle.moveBy(i, i);
        value.delete();
    }

    protected void enableUpdates() {
        if (updating) {
            return;
        }
        Clock clock = board.getActiveEdit();
        if (clock == null) {
            return;
        }
        clock.holdUpdates();
        updating = true;
    }

    protected void disableUpdates() {
        if (!updating) {
            return;
        }
        Clock clock = board.getActiveEdit();
        if (clock == null) {
            return;
        }
        clock.releaseUpdates();
        updating = false;
    }

    protected void terminate() {
        disableUpdates();
        Clock clock = board.getActiveEdit();
        if (clock == null) {
            return;
        }
        clock.complete();
    }

    private void flushPending() {
        processPending();
    }

    private void processPending() {
        if (pendingList == null) {
            return;
        }
        while (!pendingList.isEmpty()) {
            ((PendingOp) pendingList.poll()).apply(this);
        }
        pendingList.delete();
        pendingList = null;
    }

    public void enqueue(PendingOp operation) {
        if (pendingList == null) {
            pendingList = ObjectList.obtain();
        }
        pendingList.add(operation);
    }

    public void dequeue(PendingOp operation) {
        if (pendingList == null) {
            throw new RuntimeException(stringTable[2] + operation);
        }
        if (!pendingList.remove(operation)) {
            throw new RuntimeException(stringTable[2] + operation);
        }
        operation.apply(this);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void delete() {
        if (deleted) {
            throw new RuntimeException(stringTable[3] + this);
        }
        deleted = true;
    }

    public void initialize(PooledCommand command) {
        applyParams(command);
        flushPending();
    }

    public void updateMatrix(Vector3 transform) {
        syncTransform(transform);
    }

    public void onStep(int steps) {
    }

    public abstract void updateFrame();

    public void reuse() {
        ready = false;
        deleted = false;
    }

    public void recycle() {
        processPending();
        releaseResources();
        board.removeWidget(this);
        board = null;
    }

    // decodes the string table
    static {
        String[] strings = new String[4];
        char[] chars0 = "'Hk5[<U(#\u0014%F2#Fs\u0007".toCharArray();
        int len0 = chars0.length;
        int idx0 = 0;
        int lim0 = len0;
        char[] chars0b = chars0;
        int st0;
        if (len0 <= 1) {
            st0 = 0;
        } else {
            st0 = 1;
        }
        l1: while (true) {
            if (st0 != 0) {
                if ((lim0 = lim0) > idx0) {
                    st0 = 0;
                    continue;
                }
                String decoded0 = new String(chars0b).intern();
                int idx0d = lim0;
                strings[0] = decoded0;
                char[] chars1 = "\'Hk*U0B9|\u0014".toCharArray();
                int len1 = chars1.length;
                int idx1 = 0;
                int lim1 = len1;
                char[] chars1b = chars1;
                int st1;
                if (len1 <= 1) {
                    st1 = 0;
                } else {
                    st1 = 1;
                }
                while (true) {
                    if (st1 != 0) {
                        if ((lim1 = lim1) > idx1) {
                            st1 = 0;
                            continue;
                        }
                        String decoded1 = new String(chars1b).intern();
                        int idx1d = lim1;
                        strings[1] = decoded1;
                        char[] chars2 = "&W.4U=N$(\u0014'H?fE<B>#Ps\u0007".toCharArray();
                        int len2 = chars2.length;
                        int idx2 = 0;
                        int lim2 = len2;
                        char[] chars2b = chars2;
                        int st2;
                        if (len2 <= 1) {
                            st2 = 0;
                        } else {
                            st2 = 1;
                        }
                        while (true) {
                            if (st2 != 0) {
                                if ((lim2 = lim2) > idx2) {
                                    st2 = 0;
                                    continue;
                                }
                                String decoded2 = new String(chars2b).intern();
                                int idx2d = lim2;
                                strings[2] = decoded2;
                                char[] chars3 = "-B'#@,Ck2C D.|\u0014".toCharArray();
                                int len3 = chars3.length;
                                int idx3 = 0;
                                int lim3 = len3;
                                char[] chars3b = chars3;
                                int st3;
                                if (len3 <= 1) {
                                    st3 = 0;
                                } else {
                                    st3 = 1;
                                }
                                while (true) {
                                    if (st3 != 0) {
                                        if ((lim3 = lim3) > idx3) {
                                            st3 = 0;
                                            continue;
                                        }
                                        String decoded3 = new String(chars3b).intern();
                                        int idx3d = lim3;
                                        strings[3] = decoded3;
                                        stringTable = strings;
                                        break l1;
                                    }
                                    char[] chars3c = chars3b;
                                    int idx3c = idx3;
                                    while (true) {
                                        char ch3 = chars3c[idx3c];
                                        int key3;
                                        switch (idx3 % 5) {
                                            case 0:
                                                key3 = 73;
                                                break;
                                            case 1:
                                                key3 = 39;
                                                break;
                                            case 2:
                                                key3 = 75;
                                                break;
                                            case 3:
                                                key3 = 70;
                                                break;
                                            default:
                                                key3 = 52;
                                                break;
                                        }
                                        chars3c[idx3c] = (char) (ch3 ^ key3);
                                        idx3++;
                                        if ((lim3 = lim3) == 0) {
                                            chars3c = chars3b;
                                            idx3c = lim3;
                                            continue;
                                        }
                                        break;
                                    }
                                    st3 = 1;
                                }
                            }
                            char[] chars2c = chars2b;
                            int idx2c = idx2;
                            while (true) {
                                char ch2 = chars2c[idx2c];
                                int key2;
                                switch (idx2 % 5) {
                                    case 0:
                                        key2 = 73;
                                        break;
                                    case 1:
                                        key2 = 39;
                                        break;
                                    case 2:
                                        key2 = 75;
                                        break;
                                    case 3:
                                        key2 = 70;
                                        break;
                                    default:
                                        key2 = 52;
                                        break;
                                }
                                chars2c[idx2c] = (char) (ch2 ^ key2);
                                idx2++;
                                if ((lim2 = lim2) == 0) {
                                    chars2c = chars2b;
                                    idx2c = lim2;
                                    continue;
                                }
                                break;
                            }
                            st2 = 1;
                        }
                    }
                    char[] chars1c = chars1b;
                    int idx1c = idx1;
                    while (true) {
                        char ch1 = chars1c[idx1c];
                        int key1;
                        switch (idx1 % 5) {
                            case 0:
                                key1 = 73;
                                break;
                            case 1:
                                key1 = 39;
                                break;
                            case 2:
                                key1 = 75;
                                break;
                            case 3:
                                key1 = 70;
                                break;
                            default:
                                key1 = 52;
                                break;
                        }
                        chars1c[idx1c] = (char) (ch1 ^ key1);
                        idx1++;
                        if ((lim1 = lim1) == 0) {
                            chars1c = chars1b;
                            idx1c = lim1;
                            continue;
                        }
                        break;
                    }
                    st1 = 1;
                }
            }
            char[] chars0c = chars0b;
            int idx0c = idx0;
            while (true) {
                char ch0 = chars0c[idx0c];
                int key0;
                switch (idx0 % 5) {
                    case 0:
                        key0 = 73;
                        break;
                    case 1:
                        key0 = 39;
                        break;
                    case 2:
                        key0 = 75;
                        break;
                    case 3:
                        key0 = 70;
                        break;
                    default:
                        key0 = 52;
                        break;
                }
                chars0c[idx0c] = (char) (ch0 ^ key0);
                idx0++;
                if ((lim0 = lim0) == 0) {
                    chars0c = chars0b;
                    idx0c = lim0;
                    continue;
                }
                break;
            }
            st0 = 1;
        }
    }
}
