package neat.system.input;

import java.awt.event.MouseEvent;

import neat.system.event.BaseEvent;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * The state of a mouse input event.
 */
public abstract class MouseInputState extends BaseEvent {
    public static boolean enabled = false;

    /**
     * The time in milliseconds that the event occurred, or 0 for DirectX events.
     */
    public long timestamp;

    /**
     * The horizontal position of the mouse cursor on the event.
     */
    public int x;

    /**
     * The vertical position of the mouse cursor on the event.
     */
    public int y;

    /**
     * True if the left mouse button was pressed on the event.
     */
    public boolean primaryButton;

    /**
     * True if the middle mouse button was pressed on the event.
     */
    public boolean middleButton;

    /**
     * True if the right mouse button was pressed on the event.
     */
    public boolean secondaryButton;

    protected void setFromMouseEvent(MouseEvent e) {
        timestamp = e.getWhen();
        x = e.getX();
        y = e.getY();
        int mods = e.getModifiers();
        primaryButton = (mods & MouseEvent.BUTTON1_MASK) != 0;
        middleButton = (mods & MouseEvent.BUTTON2_MASK) != 0;
        secondaryButton = (mods & MouseEvent.BUTTON3_MASK) != 0;
    }

    protected void setFromDxEvent(DxInputEvent e) {
        timestamp = 0;
        x = e.getX();
        y = e.getY();
        int mods = e.getModifiers();
        primaryButton = (mods & MouseEvent.BUTTON1_MASK) != 0;
        middleButton = (mods & MouseEvent.BUTTON2_MASK) != 0;
        secondaryButton = (mods & MouseEvent.BUTTON3_MASK) != 0;
    }

    protected void copyFrom(MouseInputState source) {
        timestamp = source.timestamp;
        x = source.x;
        y = source.y;
        primaryButton = source.primaryButton;
        middleButton = source.middleButton;
        secondaryButton = source.secondaryButton;
    }
}
