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

    public void onSpriteDone(NativeWidget sprite) {
        if (sprite == this.sprite) setState(STATE_PRESSED);
    }

    public void onSpriteStart(NativeWidget sprite) {
    }

    public void onSpriteRemoved(NativeWidget sprite) {
        if (sprite == this.sprite) this.sprite = null;
    }

    public boolean handleInput(InputEvent event) {
        return false;
    }

    public void onInputChanged(InputEvent event, boolean captured) {
    }

    protected void onEnter() {
        super.onEnter();
    }

    protected void onUpdate(float dt) {
        super.onUpdate(dt);
    }

    protected boolean isActive() {
        return true;
    }

    protected void onExit() {
        super.onExit();
    }

    protected void bindPayload(Message model) {
        super.bindPayload(model);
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

    protected void onShow() {
        super.onShow();
    }

    protected void onStateChange(int displayState) {
        super.onStateChange(displayState);
        reactToState(displayState);
    }

    protected void onHide() {
        super.onHide();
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
        char[] chars = ""
                .toCharArray();
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= "c%9hX".charAt(i % 5);
        }
        decoded[0] = new String(chars).intern();
        {
            char[] classNameChars = "".toCharArray();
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
