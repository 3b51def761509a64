package app.editor;

import app.pool.ChildMessage;
import app.pool.Message;
import neat.system.ObjectPool;

public class StateNode extends Screen implements BodyListener {
    private static final String ERROR_PREFIX = unmask("\u007F\u000Egq\u00151\u0002{8\u0018uAa4\u0017~\u0013wkT");
    private static final int
    STATE_OFF = 0
    ,STATE_ON = 1
    ,STATE_DONE = 20
    ;

    private NativeWidget child = null;
    private int state;

    private static ObjectPool POOL = new ObjectPool(StateNode.class);

    private void loadConfig(ChildMessage msg) {
        resetState();
        this.state = STATE_OFF;
    }

    private void resetState() {
        this.state = STATE_OFF;
    }

    private void setState(int state) {
        if(this.state == state) return;
        int prev = this.state;
        this.state = state;
        refresh();
    }

    private void onStateChanged(int ms) {
        switch(state) {
        default:
        }
    }

    public boolean isDone() {
        return (state == STATE_DONE);
    }

    private void attachChild(ChildMessage msg) {
        detachChild();
        if(msg.child != null) {
            child = createWidget(msg.child);
        }
    }

    private void detachChild() {
        if(child != null) {
            child.delete();
            child = null;
        }
    }

    private void refresh() {
        invalidate();
    }

    public void detachFrom(NativeWidget ui) {
    }

    public void attachTo(NativeWidget ui) {
        if(ui == child) {
            setState(STATE_DONE);
        }
    }

    public void unbind(NativeWidget ui) {
        if(ui == child) {
            child = null;
        }
    }

    protected void onPrepare() {
        super.onPrepare();
    }

    protected void onScale(float scale) {
        super.onScale(scale);
    }

    protected boolean canClose() {
        return true;
    }

    protected void onRefresh() {
        super.onRefresh();
    }

    protected void onConfigure(Message msg) {
        super.onConfigure(msg);
        if(!(msg instanceof ChildMessage)) {
            throw new RuntimeException(ERROR_PREFIX + msg);
        }
        ChildMessage cm = (ChildMessage)msg;
        loadConfig(cm);
        attachChild(cm);
        setState(STATE_ON);
    }

    protected void onDetach() {
        resetState();
        detachChild();
        super.onDetach();
    }

    protected void onUpdate() {
        super.onUpdate();
    }

    protected void onTick(int ms) {
        super.onTick(ms);
        onStateChanged(ms);
    }

    protected void onReset() {
        super.onReset();
    }

    public static StateNode obtain(Config config) {
        StateNode ui = (StateNode)POOL.acquire();
        ui.setConfig(config);
        return ui;
    }
    public void delete() {
        POOL.release(this);
    }

    // Stored strings are masked by XOR with a repeating five-value key.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 17;
                break;
            case 1:
                mask = 97;
                break;
            case 2:
                mask = 19;
                break;
            case 3:
                mask = 81;
                break;
            default:
                mask = 116;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
