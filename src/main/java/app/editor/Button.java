package app.editor;

import app.pool.ButtonDef;
import app.pool.Message;
import neat.system.ObjectPool;

public class Button extends Screen implements BodyListener, InputHandler {
    private static final int STATE_IDLE = 0;
    private static final int STATE_ARMED = 1;
    private static final int STATE_PRESSED = 2;

    private static ObjectPool pool;

    private int state;
    private NativeWidget sprite = null;

    private void applyState(ButtonDef buttonDef) {
        resetState();
        state = STATE_IDLE;
    }

    private void resetState() {
        state = STATE_IDLE;
    }

    public void arm() {
        if (state == STATE_IDLE) return;
        state = STATE_ARMED;
    }

    private void setState(int newState) {
        if (state == newState) return;
        int previous = state;
        state = newState;
        refresh();
    }

    private void reactToState(int displayState) {
        switch (state) {
        }
    }

    public boolean isPressed() {
        return state == STATE_PRESSED;
    }

    private void loadSprite(ButtonDef buttonDef) {
        releaseSprite();
        if (buttonDef.widgetDef != null) {
            sprite = createWidget(buttonDef.widgetDef);
        }
    }

    private void releaseSprite() {
        if (sprite != null) {
            sprite.delete();
            sprite = null;
        }
    }

    private void refresh() {
        invalidate();
    }

    public void attachTo(NativeWidget sprite) {
        if (sprite == this.sprite) setState(STATE_PRESSED);
    }

    public void detachFrom(NativeWidget sprite) {
    }

    public void unbind(NativeWidget sprite) {
        if (sprite == this.sprite) this.sprite = null;
    }

    public boolean handleInput(InputEvent event) {
        return false;
    }

    public void onInputChanged(InputEvent event, boolean captured) {
    }

    protected void onPrepare() {
        super.onPrepare();
    }

    protected void onScale(float dt) {
        super.onScale(dt);
    }

    protected boolean canClose() {
        return true;
    }

    protected void onRefresh() {
        super.onRefresh();
    }

    protected void onConfigure(Message model) {
        super.onConfigure(model);
        if (!(model instanceof ButtonDef)) {
            throw new RuntimeException(strings[0] + model);
        }
        ButtonDef buttonDef = (ButtonDef) model;
        applyState(buttonDef);
        loadSprite(buttonDef);
        setState(STATE_ARMED);
    }

    protected void onDetach() {
        resetState();
        releaseSprite();
        super.onDetach();
    }

    protected void onUpdate() {
        super.onUpdate();
    }

    protected void onTick(int displayState) {
        super.onTick(displayState);
        reactToState(displayState);
    }

    protected void onReset() {
        super.onReset();
    }

    public static Button obtain(Scene2 screen) {
        Button button = (Button) pool.acquire();
        button.attach(screen);
        return button;
    }

    public void delete() {
        pool.release(this);
    }

    private static Class buttonClass;

    private static String[] strings;

    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    // Decodes the string table: an exception message prefix and the pooled class name.
    static {
        String[] decoded = new String[2];
        char[] chars = "\rJMH9CGL\u001C,\u000CK\u0019\u001A=\u0000JK\u000CbC"
                .toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= "c%9hX".charAt(i % 5);
        }
        decoded[0] = new String(chars).intern();
        {
            char[] classNameChars = "\u0002UIF=\u0007LM\u0007*MgL\u001C,\u000CK".toCharArray();
            int length = classNameChars.length;
            for (int i = 0; i < length; i++) {
                classNameChars[i] ^= "c%9hX".charAt(i % 5);
            }
            decoded[1] = new String(classNameChars).intern();
        }
        strings = decoded;
        pool =
                new ObjectPool(
                        buttonClass != null ? buttonClass : (buttonClass = classFor(strings[1])));
    }

}
