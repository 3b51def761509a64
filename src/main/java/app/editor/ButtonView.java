package app.editor;

import app.pool.Message;
import app.pool.ShapeBundle;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;

public class ButtonView extends Screen implements BodyListener {
	
	private static final int STATE_NONE = 0;
	private static final int STATE_LOADED = 1;
	private static final int STATE_UP = 10;
	private static final int STATE_DOWN = 11;
	private static final int STATE_HOVER = 20;
	
	private static ObjectPool pool;
	
	private int state;
	
	private ByteSource normalSprite = null;
	private ByteSource pressedSprite = null;
	
	private NativeWidget upArea = null;
	private NativeWidget downArea = null;
	private NativeWidget hoverArea = null;
	
//--------------------------------------------------------------------------------------------------
	
	private void loadSprites(ShapeBundle bundle) {
		clearSprites();
		if (bundle.third != null) {
			normalSprite = bundle.third.copy();
		}
		if (bundle.fourth != null) {
			pressedSprite = bundle.fourth.copy();
		}
		state = STATE_NONE;
	}
	
	private void clearSprites() {
		state = STATE_NONE;
		if (normalSprite != null) {
			normalSprite.delete();
			normalSprite = null;
		}
		if (pressedSprite != null) {
			pressedSprite.delete();
			pressedSprite = null;
		}
	}
	
//--------------------------------------------------------------------------------------------------
	
	private void setState(int in_state) {
		if (state == in_state) {
			return;
		}
		int old_state = state;
		state = in_state;
		refresh();
	}
	
	private void onStateChanged(int in_time) {
		switch (state) {
		}
	}
	
//--------------------------------------------------------------------------------------------------
	
	public boolean isActive() {
		return state == STATE_UP || state == STATE_DOWN;
	}
	
	public ByteSource getSprite() {
		if (state == STATE_UP) {
			return normalSprite;
		} else if (state == STATE_DOWN) {
			return pressedSprite;
		}
		return null;
	}
	
	public boolean isHovered() {
		return state == STATE_HOVER;
	}
	
//--------------------------------------------------------------------------------------------------
	
	private void loadAreas(ShapeBundle bundle) {
		clearAreas();
		if (bundle.first != null) {
			upArea = createArea(bundle.first);
		}
		if (bundle.second != null) {
			downArea = createArea(bundle.second);
		}
		if (bundle.fifth != null) {
			hoverArea = createArea(bundle.fifth);
		}
	}
	
	private void clearAreas() {
		if (upArea != null) {
			upArea.delete();
			upArea = null;
		}
		if (downArea != null) {
			downArea.delete();
			downArea = null;
		}
		if (hoverArea != null) {
			hoverArea.delete();
			hoverArea = null;
		}
	}
	
	private void refresh() {
		invalidate();
	}
	
	public void attachTo(NativeWidget in_area) {
		if (in_area == upArea) {
			setState(STATE_UP);
		}
		if (in_area == downArea) {
			setState(STATE_DOWN);
		}
		if (in_area == hoverArea) {
			setState(STATE_HOVER);
		}
	}
	
	public void detachFrom(NativeWidget in_area) {}
	
	public void unbind(NativeWidget in_area) {
		if (in_area == upArea) {
			upArea = null;
		}
		if (in_area == downArea) {
			downArea = null;
		}
		if (in_area == hoverArea) {
			hoverArea = null;
		}
	}
	
//--------------------------------------------------------------------------------------------------
	
	protected void onPrepare() {
		super.onPrepare();
	}
	
	protected void onScale(float in_elapsed_time) {
		super.onScale(in_elapsed_time);
	}
	
	protected boolean canClose() {
		return true;
	}
	
	protected void onRefresh() {
		super.onRefresh();
	}
	
	private static Class classRef;
	private static String[] messages;
	static {
		String[] texts = new String[2];
		texts[0] = decode("\\\u0015%\u001DE\u0012\u0018$IP]\u0014qKMW\rqOAQ\u0015#Y\u001E\u0012");
		texts[1] = decode("S\n!\u0013AV\u0013%RV\u001C8$IP]\u0014\u0007TAE");
		messages = texts;
		pool = new ObjectPool(classRef != null ? classRef : (classRef = ButtonView.loadClass(messages[1])));
	}
	
	// Decodes a string constant stored with a rotating XOR mask.
	private static String decode(String in_text) {
		char[] chars = in_text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 50;
				break;
			case 1:
				mask = 122;
				break;
			case 2:
				mask = 81;
				break;
			case 3:
				mask = 61;
				break;
			default:
				mask = 36;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	protected void onConfigure(Message message) {
		super.onConfigure(message);
		if (!(message instanceof ShapeBundle)) {
			throw new RuntimeException(messages[0] + message);
		}
		ShapeBundle bundle = (ShapeBundle)message;
		loadSprites(bundle);
		loadAreas(bundle);
		setState(STATE_LOADED);
	}
	
	protected void onDetach() {
		clearSprites();
		clearAreas();
		super.onDetach();
	}
	
	protected void onUpdate() {
		super.onUpdate();
	}
	
	protected void onTick(int in_time) {
		super.onTick(in_time);
		onStateChanged(in_time);
	}
	
	protected void onReset() {
		super.onReset();
	}
	
	public static ButtonView obtain(Scene2 in_scene) {
		ButtonView result = (ButtonView)pool.acquire();
		result.attach(in_scene);
		return result;
	}
	
	public void delete() {
		pool.release(this);
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
