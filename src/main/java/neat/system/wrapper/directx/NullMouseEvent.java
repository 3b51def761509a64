package neat.system.wrapper.directx;

import java.awt.event.MouseEvent;

//mouse event that reports zero for modifiers, position and time
class NullMouseEvent extends MouseEvent {
	public int getModifiers() {
		return 0;
	}
	public int getX() {
		return 0;
	}
	public int getY() {
		return 0;
	}
	public long getWhen() {
		return 0;
	}
	NullMouseEvent() {
		super(new java.awt.Canvas(), 0, 0, 0, 0, 0, 0, false);
	}
}
