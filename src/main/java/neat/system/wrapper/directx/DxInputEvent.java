package neat.system.wrapper.directx;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import neat.system.ObjectPool;

public class DxInputEvent extends DxNative
{
	private static int eventCounter = 0;
	public static final int DXINPUTEVENT_NOT_DEFINED = eventCounter++;
	public static final int DXINPUTEVENT_MOUSE_POSITION = eventCounter++;
	public static final int DXINPUTEVENT_MOUSE_BUTTON_0 = eventCounter++;
	public static final int DXINPUTEVENT_MOUSE_BUTTON_1 = eventCounter++;
	public static final int DXINPUTEVENT_MOUSE_BUTTON_2 = eventCounter++;
	public static final int DXINPUTEVENT_KEY_A = eventCounter++;
	public static final int DXINPUTEVENT_KEY_B = eventCounter++;
	public static final int DXINPUTEVENT_KEY_C = eventCounter++;
	public static final int DXINPUTEVENT_KEY_D = eventCounter++;
	public static final int DXINPUTEVENT_KEY_E = eventCounter++;
	public static final int DXINPUTEVENT_KEY_F = eventCounter++;
	public static final int DXINPUTEVENT_KEY_G = eventCounter++;
	public static final int DXINPUTEVENT_KEY_H = eventCounter++;
	public static final int DXINPUTEVENT_KEY_I = eventCounter++;
	public static final int DXINPUTEVENT_KEY_J = eventCounter++;
	public static final int DXINPUTEVENT_KEY_K = eventCounter++;
	public static final int DXINPUTEVENT_KEY_L = eventCounter++;
	public static final int DXINPUTEVENT_KEY_M = eventCounter++;
	public static final int DXINPUTEVENT_KEY_N = eventCounter++;
	public static final int DXINPUTEVENT_KEY_O = eventCounter++;
	public static final int DXINPUTEVENT_KEY_P = eventCounter++;
	public static final int DXINPUTEVENT_KEY_Q = eventCounter++;
	public static final int DXINPUTEVENT_KEY_R = eventCounter++;
	public static final int DXINPUTEVENT_KEY_S = eventCounter++;
	public static final int DXINPUTEVENT_KEY_T = eventCounter++;
	public static final int DXINPUTEVENT_KEY_U = eventCounter++;
	public static final int DXINPUTEVENT_KEY_V = eventCounter++;
	public static final int DXINPUTEVENT_KEY_W = eventCounter++;
	public static final int DXINPUTEVENT_KEY_X = eventCounter++;
	public static final int DXINPUTEVENT_KEY_Y = eventCounter++;
	public static final int DXINPUTEVENT_KEY_Z = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_0 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_1 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_2 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_3 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_4 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_5 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_6 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_7 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_8 = eventCounter++;
	public static final int DXINPUTEVENT_NUMBER_9 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_0 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_1 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_2 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_3 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_4 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_5 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_6 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_7 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_8 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_NUMBER_9 = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_ADD = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_COMMA = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_DECIMAL = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_DEVIDE = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_ENTER = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_MULTIPLY = eventCounter++;
	public static final int DXINPUTEVENT_NUMPAD_SUBTRACT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_FUNCTION_10 = eventCounter++;
	public static final int DXINPUTEVENT_KEY_FUNCTION_11 = eventCounter++;
	public static final int DXINPUTEVENT_KEY_FUNCTION_12 = eventCounter++;
	public static final int DXINPUTEVENT_KEY_APOSTROPHE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_APPLICATION = eventCounter++;
	public static final int DXINPUTEVENT_KEY_BACK = eventCounter++;
	public static final int DXINPUTEVENT_KEY_BACKSLASH = eventCounter++;
	public static final int DXINPUTEVENT_KEY_CAPSLOCK = eventCounter++;
	public static final int DXINPUTEVENT_KEY_COMMA = eventCounter++;
	public static final int DXINPUTEVENT_KEY_CURSOR_DOWN = eventCounter++;
	public static final int DXINPUTEVENT_KEY_CURSOR_UP = eventCounter++;
	public static final int DXINPUTEVENT_KEY_CURSOR_LEFT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_CURSOR_RIGHT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_DELETE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_DIVIDE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_END = eventCounter++;
	public static final int DXINPUTEVENT_KEY_EQUALS = eventCounter++;
	public static final int DXINPUTEVENT_KEY_ESCAPE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_GRAVE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_HOME = eventCounter++;
	public static final int DXINPUTEVENT_KEY_INSERT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_LEFT_BRACKET = eventCounter++;
	public static final int DXINPUTEVENT_KEY_LEFT_CONTROL = eventCounter++;
	public static final int DXINPUTEVENT_KEY_LEFT_ALT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_LEFT_SHIFT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_LEFT_WIN = eventCounter++;
	public static final int DXINPUTEVENT_KEY_MINUS = eventCounter++;
	public static final int DXINPUTEVENT_KEY_NUMLOCK = eventCounter++;
	public static final int DXINPUTEVENT_KEY_PAGEDOWN = eventCounter++;
	public static final int DXINPUTEVENT_KEY_PAGEUP = eventCounter++;
	public static final int DXINPUTEVENT_KEY_PAUSE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_PERIOD = eventCounter++;
	public static final int DXINPUTEVENT_KEY_RETURN = eventCounter++;
	public static final int DXINPUTEVENT_KEY_RIGHT_BRACKET = eventCounter++;
	public static final int DXINPUTEVENT_KEY_RIGHT_CONTROL = eventCounter++;
	public static final int DXINPUTEVENT_KEY_RIGHT_ALT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_RIGHT_SHIFT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_RIGHT_WIN = eventCounter++;
	public static final int DXINPUTEVENT_KEY_SCROLLLOCK = eventCounter++;
	public static final int DXINPUTEVENT_KEY_SEMICOLON = eventCounter++;
	public static final int DXINPUTEVENT_KEY_SLASH = eventCounter++;
	public static final int DXINPUTEVENT_KEY_SPACE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_TAB = eventCounter++;
	public static final int DXINPUTEVENT_KEY_AT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_UNDERLINE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_COLON = eventCounter++;
	public static final int DXINPUTEVENT_KEY_QUESTION = eventCounter++;
	public static final int DXINPUTEVENT_KEY_EXCLAMATION = eventCounter++;
	public static final int DXINPUTEVENT_KEY_ADD = eventCounter++;
	public static final int DXINPUTEVENT_KEY_MULTIPLY = eventCounter++;
	public static final int DXINPUTEVENT_KEY_AND = eventCounter++;
	public static final int DXINPUTEVENT_KEY_PERCENT = eventCounter++;
	public static final int DXINPUTEVENT_KEY_WAVE = eventCounter++;
	public static final int DXINPUTEVENT_KEY_OPEN_BRACKET = eventCounter++;
	public static final int DXINPUTEVENT_KEY_CLOSE_BRACKET = eventCounter++;
	public static final int DXINPUTEVENT_KEY_DCROSS = eventCounter++;
	public static final int DXINPUTEVENT_KEY_POW = eventCounter++;
	private static int functionCounter = 0;
	public static final int DXINPUTEVENT_FUNCTION_BUTTON_PRESSED = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_BUTTON_RELEASED = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_MOUSE_MOVED = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_MOUSE_LEFT = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_KEY_PRESSED = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_KEY_RELEASED = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_SET_FOCUS = functionCounter++;
	public static final int DXINPUTEVENT_FUNCTION_KILL_FOCUS = functionCounter++;
	private static Class dxInputEventClass;
	private static String className = decode("sn\u0018E-nr\nEfp%\u000ECbm{\u001CC-yb\u000BT`isWu{Te\u0009DwX}\u001C_w").intern();
	private static ObjectPool pool;
	static
	{
		pool = new ObjectPool(
		((dxInputEventClass == null) ? (dxInputEventClass = classForName(className)) : dxInputEventClass ));
	}
	public int code;
	public int function;
	public int mouseX, mouseY;
	
	public int getX()
	{
		return mouseX;
	}
	
	public int getY()
	{
		return mouseY;
	}

	public int getModifiers()
	{
		int modifiers = 0;
		if (code == DXINPUTEVENT_MOUSE_BUTTON_0)
		{
			modifiers |= InputEvent.BUTTON1_MASK;
		}
		else if (code == DXINPUTEVENT_MOUSE_BUTTON_2)
		{
			modifiers |= InputEvent.BUTTON2_MASK;
		}
		else if (code == DXINPUTEVENT_MOUSE_BUTTON_1)
		{
			modifiers |= InputEvent.BUTTON3_MASK;
		}
		return modifiers;
	}
	
	public int getKeyCode()
	{
		if (code == DXINPUTEVENT_KEY_A)
			return KeyEvent.VK_A;
		else if (code == DXINPUTEVENT_KEY_B)
			return KeyEvent.VK_B;
		else if (code == DXINPUTEVENT_KEY_C)
			return KeyEvent.VK_C;
		else if (code == DXINPUTEVENT_KEY_D)
			return KeyEvent.VK_D;
		else if (code == DXINPUTEVENT_KEY_E)
			return KeyEvent.VK_E;
		else if (code == DXINPUTEVENT_KEY_F)
			return KeyEvent.VK_F;
		else if (code == DXINPUTEVENT_KEY_G)
			return KeyEvent.VK_G;
		else if (code == DXINPUTEVENT_KEY_H)
			return KeyEvent.VK_H;
		else if (code == DXINPUTEVENT_KEY_I)
			return KeyEvent.VK_I;
		else if (code == DXINPUTEVENT_KEY_J)
			return KeyEvent.VK_J;
		else if (code == DXINPUTEVENT_KEY_K)
			return KeyEvent.VK_K;
		else if (code == DXINPUTEVENT_KEY_L)
			return KeyEvent.VK_L;
		else if (code == DXINPUTEVENT_KEY_M)
			return KeyEvent.VK_M;
		else if (code == DXINPUTEVENT_KEY_N)
			return KeyEvent.VK_N;
		else if (code == DXINPUTEVENT_KEY_O)
			return KeyEvent.VK_O;
		else if (code == DXINPUTEVENT_KEY_P)
			return KeyEvent.VK_P;
		else if (code == DXINPUTEVENT_KEY_Q)
			return KeyEvent.VK_Q;
		else if (code == DXINPUTEVENT_KEY_R)
			return KeyEvent.VK_R;
		else if (code == DXINPUTEVENT_KEY_S)
			return KeyEvent.VK_S;
		else if (code == DXINPUTEVENT_KEY_T)
			return KeyEvent.VK_T;
		else if (code == DXINPUTEVENT_KEY_U)
			return KeyEvent.VK_U;
		else if (code == DXINPUTEVENT_KEY_V)
			return KeyEvent.VK_V;
		else if (code == DXINPUTEVENT_KEY_W)
			return KeyEvent.VK_W;
		else if (code == DXINPUTEVENT_KEY_X)
			return KeyEvent.VK_X;
		else if (code == DXINPUTEVENT_KEY_Y)
			return KeyEvent.VK_Y;
		else if (code == DXINPUTEVENT_KEY_Z)
			return KeyEvent.VK_Z;
		else if (code == DXINPUTEVENT_NUMBER_0)
			return KeyEvent.VK_0;
		else if (code == DXINPUTEVENT_NUMBER_1)
			return KeyEvent.VK_1;
		else if (code == DXINPUTEVENT_NUMBER_2)
			return KeyEvent.VK_2;
		else if (code == DXINPUTEVENT_NUMBER_3)
			return KeyEvent.VK_3;
		else if (code == DXINPUTEVENT_NUMBER_4)
			return KeyEvent.VK_4;
		else if (code == DXINPUTEVENT_NUMBER_5)
			return KeyEvent.VK_5;
		else if (code == DXINPUTEVENT_NUMBER_6)
			return KeyEvent.VK_6;
		else if (code == DXINPUTEVENT_NUMBER_7)
			return KeyEvent.VK_7;
		else if (code == DXINPUTEVENT_NUMBER_8)
			return KeyEvent.VK_8;
		else if (code == DXINPUTEVENT_NUMBER_9)
			return KeyEvent.VK_9;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_0)
			return KeyEvent.VK_NUMPAD0;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_1)
			return KeyEvent.VK_NUMPAD1;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_2)
			return KeyEvent.VK_NUMPAD2;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_3)
			return KeyEvent.VK_NUMPAD3;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_4)
			return KeyEvent.VK_NUMPAD4;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_5)
			return KeyEvent.VK_NUMPAD5;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_6)
			return KeyEvent.VK_NUMPAD6;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_7)
			return KeyEvent.VK_NUMPAD7;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_8)
			return KeyEvent.VK_NUMPAD8;
		else if (code == DXINPUTEVENT_NUMPAD_NUMBER_9)
			return KeyEvent.VK_NUMPAD9;
		else if (code == DXINPUTEVENT_NUMPAD_ADD)
			return KeyEvent.VK_ADD;
		else if (code == DXINPUTEVENT_NUMPAD_COMMA)
			return KeyEvent.VK_COMMA;
		else if (code == DXINPUTEVENT_NUMPAD_DECIMAL)
			return KeyEvent.VK_DECIMAL;
		else if (code == DXINPUTEVENT_NUMPAD_DEVIDE)
			return KeyEvent.VK_DIVIDE;
		else if (code == DXINPUTEVENT_NUMPAD_ENTER)
			return KeyEvent.VK_ENTER;
		else if (code == DXINPUTEVENT_NUMPAD_MULTIPLY)
			return KeyEvent.VK_MULTIPLY;
		else if (code == DXINPUTEVENT_NUMPAD_SUBTRACT)
			return KeyEvent.VK_SUBTRACT;
		else if (code == DXINPUTEVENT_KEY_FUNCTION_10)
			return KeyEvent.VK_F10;
		else if (code == DXINPUTEVENT_KEY_FUNCTION_11)
			return KeyEvent.VK_F11;
		else if (code == DXINPUTEVENT_KEY_FUNCTION_12)
			return KeyEvent.VK_F12;
		else if (code == DXINPUTEVENT_KEY_APOSTROPHE)
			return KeyEvent.VK_UNDEFINED;
		else if (code == DXINPUTEVENT_KEY_APPLICATION)
			return KeyEvent.VK_UNDEFINED;
		else if (code == DXINPUTEVENT_KEY_BACK)
			return KeyEvent.VK_BACK_SPACE;
		else if (code == DXINPUTEVENT_KEY_BACKSLASH)
			return KeyEvent.VK_BACK_SLASH;
		else if (code == DXINPUTEVENT_KEY_CAPSLOCK)
			return KeyEvent.VK_CAPS_LOCK;
		else if (code == DXINPUTEVENT_KEY_COMMA)
			return KeyEvent.VK_COMMA;
		else if (code == DXINPUTEVENT_KEY_CURSOR_DOWN)
			return KeyEvent.VK_DOWN;
		else if (code == DXINPUTEVENT_KEY_CURSOR_UP)
			return KeyEvent.VK_UP;
		else if (code == DXINPUTEVENT_KEY_CURSOR_LEFT)
			return KeyEvent.VK_LEFT;
		else if (code == DXINPUTEVENT_KEY_CURSOR_RIGHT)
			return KeyEvent.VK_RIGHT;
		else if (code == DXINPUTEVENT_KEY_DELETE)
			return KeyEvent.VK_DELETE;
		else if (code == DXINPUTEVENT_KEY_DIVIDE)
			return KeyEvent.VK_DIVIDE;
		else if (code == DXINPUTEVENT_KEY_END)
			return KeyEvent.VK_END;
		else if (code == DXINPUTEVENT_KEY_EQUALS)
			return KeyEvent.VK_EQUALS;
		else if (code == DXINPUTEVENT_KEY_ESCAPE)
			return KeyEvent.VK_ESCAPE;
		else if (code == DXINPUTEVENT_KEY_GRAVE)
			return KeyEvent.VK_UNDEFINED;
		else if (code == DXINPUTEVENT_KEY_HOME)
			return KeyEvent.VK_HOME;
		else if (code == DXINPUTEVENT_KEY_INSERT)
			return KeyEvent.VK_INSERT;
		else if (code == DXINPUTEVENT_KEY_LEFT_BRACKET)
			return KeyEvent.VK_OPEN_BRACKET;
		else if (code == DXINPUTEVENT_KEY_LEFT_CONTROL)
			return KeyEvent.VK_CONTROL;
		else if (code == DXINPUTEVENT_KEY_LEFT_ALT)
			return KeyEvent.VK_ALT;
		else if (code == DXINPUTEVENT_KEY_LEFT_SHIFT)
			return KeyEvent.VK_SHIFT;
		else if (code == DXINPUTEVENT_KEY_LEFT_WIN)
			return KeyEvent.VK_UNDEFINED;
		else if (code == DXINPUTEVENT_KEY_MINUS)
			return KeyEvent.VK_SUBTRACT;
		else if (code == DXINPUTEVENT_KEY_NUMLOCK)
			return KeyEvent.VK_NUM_LOCK;
		else if (code == DXINPUTEVENT_KEY_PAGEDOWN)
			return KeyEvent.VK_PAGE_DOWN;
		else if (code == DXINPUTEVENT_KEY_PAGEUP)
			return KeyEvent.VK_PAGE_UP;
		else if (code == DXINPUTEVENT_KEY_PAUSE)
			return KeyEvent.VK_PAUSE;
		else if (code == DXINPUTEVENT_KEY_PERIOD)
			return KeyEvent.VK_PERIOD;
		else if (code == DXINPUTEVENT_KEY_RETURN)
			return KeyEvent.VK_ENTER;
		else if (code == DXINPUTEVENT_KEY_RIGHT_BRACKET)
			return KeyEvent.VK_CLOSE_BRACKET;
		else if (code == DXINPUTEVENT_KEY_RIGHT_CONTROL)
			return KeyEvent.VK_CONTROL;
		else if (code == DXINPUTEVENT_KEY_RIGHT_ALT)
			return KeyEvent.VK_ALT;
		else if (code == DXINPUTEVENT_KEY_RIGHT_SHIFT)
			return KeyEvent.VK_SHIFT;
		else if (code == DXINPUTEVENT_KEY_RIGHT_WIN)
			return KeyEvent.VK_UNDEFINED;
		else if (code == DXINPUTEVENT_KEY_SCROLLLOCK)
			return KeyEvent.VK_SCROLL_LOCK;
		else if (code == DXINPUTEVENT_KEY_SEMICOLON)
			return KeyEvent.VK_SEMICOLON;
		else if (code == DXINPUTEVENT_KEY_SLASH)
			return KeyEvent.VK_SLASH;
		else if (code == DXINPUTEVENT_KEY_SPACE)
			return KeyEvent.VK_SPACE;
		else if (code == DXINPUTEVENT_KEY_TAB)
			return KeyEvent.VK_TAB;
		// keys without an AWT key code get private codes starting at 0x12340000
		else if (code == DXINPUTEVENT_KEY_AT)
			return 0x12340000;
		else if (code == DXINPUTEVENT_KEY_UNDERLINE)
			return 0x12340001;
		else if (code == DXINPUTEVENT_KEY_COLON)
			return 0x12340002;
		else if (code == DXINPUTEVENT_KEY_QUESTION)
			return 0x12340003;
		else if (code == DXINPUTEVENT_KEY_EXCLAMATION)
			return 0x12340004;
		else if (code == DXINPUTEVENT_KEY_ADD)
			return KeyEvent.VK_ADD;
		else if (code == DXINPUTEVENT_KEY_MULTIPLY)
			return KeyEvent.VK_MULTIPLY;
		else if (code == DXINPUTEVENT_KEY_AND)
			return 0x12340005;
		else if (code == DXINPUTEVENT_KEY_PERCENT)
			return 0x12340006;
		else if (code == DXINPUTEVENT_KEY_WAVE)
			return 0x12340007;
		else if (code == DXINPUTEVENT_KEY_OPEN_BRACKET)
			return KeyEvent.VK_OPEN_BRACKET;
		else if (code == DXINPUTEVENT_KEY_CLOSE_BRACKET)
			return KeyEvent.VK_CLOSE_BRACKET;
		else if (code == DXINPUTEVENT_KEY_DCROSS)
			return 0x12340008;
		else if (code == DXINPUTEVENT_KEY_POW)
			return 0x12340009;
		else
		{
			return KeyEvent.VK_UNDEFINED;
		}
	}
	
	public boolean isMouseMovedEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_MOUSE_MOVED);
	}

	public boolean isMousePressedEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_BUTTON_PRESSED);
	}

	public boolean isMouseReleasedEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_BUTTON_RELEASED);
	}
	
	public boolean isMouseLeftEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_MOUSE_LEFT);
	}
	
	public boolean isKeyPressedEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_KEY_PRESSED);
	}
	
	public boolean isKeyReleasedEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_KEY_RELEASED);
	}

	public boolean isSetFocusEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_SET_FOCUS);
	}
	
	public boolean isKillFocusEvent()
	{
		return (function == DXINPUTEVENT_FUNCTION_KILL_FOCUS);
	}
	
	public static DxInputEvent newDxInputEvent()
	{
		return (DxInputEvent) pool.obtain();
	}
	
	public void delete()
	{
		pool.release(this);
	}

	public void reuse()
	{
	
	}
	
	public void recycle()
	{
	
	}

	static Class classForName(String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 29;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
