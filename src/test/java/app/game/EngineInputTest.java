package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.Test;

import neat.system.input.InputService;
import neat.system.input.MouseInputState;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledKeyEventB;
import neat.system.input.PooledMouseEvent;
import neat.system.input.PooledMouseEventB;
import neat.system.input.PooledMouseEventC;
import neat.system.input.PooledMouseEventD;
import neat.system.input.RenderFactory;
import neat.system.input.Slot;
import neat.system.input.VirtualKeys;
import neat.system.wrapper.directx.DxInputEvent;

public class EngineInputTest {

	private final ArrayList<String> seen = new ArrayList<String>();

	private final Slot screen = new Slot() {
		public RenderFactory poll() {
			return null;
		}

		public void clear() {
		}

		public void receiveEvent(PooledKeyEvent event) {
			seen.add("key " + event.keyCode + " " + event.keyChar + " " + event.modifiers);
		}

		public void receiveEvent(PooledKeyEventB event) {
			seen.add("release " + event.keyCode);
		}

		public void receiveEvent(PooledMouseEvent event) {
			mouse("move", event);
		}

		public void receiveEvent(PooledMouseEventB event) {
			mouse("drag", event);
		}

		public void receiveEvent(PooledMouseEventC event) {
			mouse("down", event);
		}

		public void receiveEvent(PooledMouseEventD event) {
			mouse("up", event);
		}

		private void mouse(String kind, MouseInputState event) {
			seen.add(kind + " " + event.x + "," + event.y + " " + event.primaryButton + " " + event.secondaryButton);
		}
	};

	@Test
	public void windowEventsReachTheScreensOnTheNextFrame() {
		Engine engine = new Engine();
		InputService input = (InputService) engine.getService(InputService.ID);
		input.addListener(screen);
		Canvas window = new Canvas();
		input.put(new KeyEvent(window, KeyEvent.KEY_PRESSED, 1, InputEvent.SHIFT_MASK, KeyEvent.VK_2, '@'));
		input.put(new KeyEvent(window, KeyEvent.KEY_RELEASED, 2, 0, KeyEvent.VK_2, '@'));
		input.put(new MouseEvent(window, MouseEvent.MOUSE_MOVED, 3, 0, 5, 6, 0, false));
		input.put(new MouseEvent(window, MouseEvent.MOUSE_PRESSED, 4, InputEvent.BUTTON3_MASK, 10, 20, 1, false));
		input.put(new MouseEvent(window, MouseEvent.MOUSE_DRAGGED, 5, InputEvent.BUTTON3_MASK, 11, 21, 0, false));
		input.put(new MouseEvent(window, MouseEvent.MOUSE_RELEASED, 6, InputEvent.BUTTON3_MASK, 12, 22, 1, false));
		assertTrue("nothing is handed on before the frame's input step", seen.isEmpty());
		engine.input();
		assertEquals("[key " + VirtualKeys.AT_SIGN + " @ 1, release " + VirtualKeys.AT_SIGN + ", move 5,6 false false,"
				+ " down 10,20 false true, drag 11,21 false true, up 12,22 false true]", seen.toString());
		seen.clear();
		engine.input();
		assertTrue("each event is handed on once", seen.isEmpty());
	}

	@Test
	public void directXKeysGetTheSameCodesAsWindowKeys() {
		DxInputEvent dx = DxInputEvent.newDxInputEvent();
		dx.code = DxInputEvent.DXINPUTEVENT_KEY_AT;
		PooledKeyEvent key = PooledKeyEvent.obtain(dx);
		assertEquals(VirtualKeys.AT_SIGN, key.keyCode);
		assertEquals('@', key.keyChar);
		dx.code = DxInputEvent.DXINPUTEVENT_NUMPAD_NUMBER_7;
		key.delete();
		key = PooledKeyEvent.obtain(dx);
		assertEquals(KeyEvent.VK_NUMPAD7, key.keyCode);
		assertEquals('7', key.keyChar);
		key.delete();
		dx.code = DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_1;
		PooledMouseEvent mouse = PooledMouseEvent.obtain(dx);
		assertTrue("DirectX button 1 is the right button", mouse.secondaryButton && !mouse.primaryButton);
		mouse.delete();
		dx.delete();
	}
}
