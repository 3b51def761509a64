package app.editor;

import app.pool.Message;
import app.pool.TrailBundle;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.Sprite;
import neat.crypt.ByteSource;
import neat.geom.linear.Matrix;
import neat.system.ObjectPool;

public class FadeView extends Screen implements Fadeable {
	
	private static final int STATE_NONE = 0;
	private static final int STATE_LOADED = 1;
	private static final int STATE_UP = 10;
	private static final int STATE_DOWN = 11;
	private static final int STATE_HOVER = 12;
	private static final int STATE_DISABLED = 20;
	
	private static final int PHASE_HIDDEN = 0;
	private static final int PHASE_FADE_IN = 1;
	private static final int PHASE_SHOWN = 2;
	private static final int PHASE_FADE_OUT = 3;
	
	private static final int FADE_IN_MS = 500;
	private static final int FADE_OUT_MS = 300;
	
	private static ObjectPool pool;
	
	private int state;
	
	private NativeWidget upArea = null;
	private NativeWidget downArea = null;
	private NativeWidget hoverArea = null;
	private NativeWidget disabledArea = null;
	
	private LayerBase sprite = null;
	private Matrix transformMatrix = null;
	
	private ByteSource upImage = null;
	private ByteSource downImage = null;
	private ByteSource hoverImage = null;
	
	private int phase;
	private float fadeAlpha;
	private ByteSource currentImage = null;
	
//--------------------------------------------------------------------------------------------------
	
	private void resetState(TrailBundle bundle) {
		clearState();
		state = STATE_NONE;
	}
	
	private void clearState() {
		state = STATE_NONE;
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
	
	public boolean isUp() {
		return state == STATE_UP;
	}
	
	public boolean isDown() {
		return state == STATE_DOWN;
	}
	
	public boolean isHovered() {
		return state == STATE_HOVER;
	}
	
	public boolean isDisabled() {
		return state == STATE_DISABLED;
	}
	
//--------------------------------------------------------------------------------------------------
	
	private void loadAreas(TrailBundle bundle) {
		clearAreas();
		if (bundle.first != null) {
			upArea = createArea(bundle.first);
		}
		if (bundle.second != null) {
			downArea = createArea(bundle.second);
		}
		if (bundle.third != null) {
			hoverArea = createArea(bundle.third);
		}
		if (bundle.fourth != null) {
			disabledArea = createArea(bundle.fourth);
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
		if (disabledArea != null) {
			disabledArea.delete();
			disabledArea = null;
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
		if (in_area == disabledArea) {
			setState(STATE_DISABLED);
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
		if (in_area == disabledArea) {
			disabledArea = null;
		}
	}
	
	public void setFocused(NativeWidget in_area, boolean in_active) {
		if (in_area == upArea) {
			setCurrentImage(upImage, in_active);
		}
		if (in_area == downArea) {
			setCurrentImage(downImage, in_active);
		}
		if (in_area == hoverArea) {
			setCurrentImage(hoverImage, in_active);
		}
	}
	
	private void loadLayout(TrailBundle bundle) {
		clearLayout();
		if (bundle.fifth == null) {
			return;
		}
		sprite = getScene().findLayer(bundle.fifth);
		if (sprite == null) {
			throw new RuntimeException(messages[0] + bundle.fifth);
		}
		transformMatrix = Matrix.obtain();
		if (sprite != null) {
			transformMatrix.set(sprite.getTransform());
		}
		if (bundle.sixth != null) {
			upImage = bundle.sixth.copy();
		}
		if (bundle.seventh != null) {
			downImage = bundle.seventh.copy();
		}
		if (bundle.eighth != null) {
			hoverImage = bundle.eighth.copy();
		}
		phase = PHASE_HIDDEN;
		fadeAlpha = 0;
		applyFade();
	}
	
	private void clearLayout() {
		if (sprite != null) {
			sprite.delete();
			sprite = null;
		}
		if (transformMatrix != null) {
			transformMatrix.delete();
			transformMatrix = null;
		}
		if (upImage != null) {
			upImage.delete();
			upImage = null;
		}
		if (downImage != null) {
			downImage.delete();
			downImage = null;
		}
		if (hoverImage != null) {
			hoverImage.delete();
			hoverImage = null;
		}
		if (currentImage != null) {
			currentImage.delete();
			currentImage = null;
		}
	}
	
	private void updateFade(int deltaTime) {
		switch (phase) {
		case PHASE_FADE_IN:
			fadeAlpha += (float)deltaTime / FADE_IN_MS;
			if (fadeAlpha >= 1) {
				fadeAlpha = 1;
				phase = PHASE_SHOWN;
			}
			applyFade();
			break;
		case PHASE_FADE_OUT:
			fadeAlpha -= (float)deltaTime / FADE_OUT_MS;
			if (fadeAlpha <= 0) {
				fadeAlpha = 0;
				phase = PHASE_HIDDEN;
				if (currentImage != null) {
					currentImage.delete();
					currentImage = null;
				}
			}
			applyFade();
			break;
		default:
			break;
		}
	}
	
	private void applyFade() {
		boolean visible = isVisible() && phase != PHASE_HIDDEN;
		float alpha = getAlpha() * fadeAlpha;
		if (visible && alpha == 0) {
			visible = false;
		}
		if (!visible) {
			if (sprite != null) {
				sprite.setEnabled(false);
			}
		} else {
			if (sprite instanceof Sprite) {
				if (alpha == 1) {
					((Sprite)sprite).resetScale();
				} else {
					((Sprite)sprite).setFade(alpha);
				}
			}
			sprite.setEnabled(true);
		}
		applyTransform();
	}
	
	private void applyTransform() {
		if (sprite != null) {
			Matrix transform = Matrix.obtain();
			transform.multiply(transformMatrix);
			transform.multiply(getWorldTransform());
			sprite.setTransform(transform);
			transform.delete();
		}
	}
	
	private void setCurrentImage(ByteSource in_image, boolean in_active) {
		if (in_image != null && in_active) {
			if (in_image.equals(currentImage)) {
				return;
			}
			if (currentImage != null) {
				currentImage.delete();
			}
			currentImage = in_image.copy();
			if (sprite instanceof AnimatedSprite) {
				((AnimatedSprite)sprite).setModelFromKey(currentImage);
			}
			phase = PHASE_FADE_IN;
		} else {
			if (currentImage == null) {
				return;
			}
			if (in_image != null && !(in_image.equals(currentImage))) {
				return;
			}
			phase = PHASE_FADE_OUT;
		}
		applyFade();
	}
	
	protected void onPrepare() {
		super.onPrepare();
	}
	
	protected void onScale(float in_elapsed_time) {
		super.onScale(in_elapsed_time);
		applyFade();
	}
	
	protected boolean canClose() {
		return true;
	}
	
	protected void onRefresh() {
		super.onRefresh();
		applyTransform();
	}
	
	private static Class classRef;
	private static String[] messages;
	static {
		String[] texts = new String[3];
		texts[0] = decode(";\u0009\u0003;\u001A6\u000E\u0003$\u000E,\u0003QrO");
		texts[1] = decode(";\u0009Wh\u000Eu\u0000B,\nu\u0010J-\u0018u\u0014F+\u0000'\u0002\u0019h");
		texts[2] = decode("4\u0016Sf\n1\u000FW'\u001D{ B,\n\u0003\u000FF?");
		messages = texts;
		pool = new ObjectPool(classRef != null ? classRef : (classRef = FadeView.loadClass(messages[2])));
	}
	
	// Decodes a string constant stored with a rotating XOR mask.
	private static String decode(String in_text) {
		char[] chars = in_text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 85;
				break;
			case 1:
				mask = 102;
				break;
			case 2:
				mask = 35;
				break;
			case 3:
				mask = 72;
				break;
			default:
				mask = 111;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	protected void onConfigure(Message message) {
		super.onConfigure(message);
		if (!(message instanceof TrailBundle)) {
			throw new RuntimeException(messages[1] + message);
		}
		TrailBundle bundle = (TrailBundle)message;
		resetState(bundle);
		loadAreas(bundle);
		loadLayout(bundle);
		setState(STATE_LOADED);
	}
	
	protected void onDetach() {
		clearState();
		clearAreas();
		clearLayout();
		super.onDetach();
	}
	
	protected void onUpdate() {
		super.onUpdate();
		applyFade();
	}
	
	protected void onTick(int in_time) {
		super.onTick(in_time);
		onStateChanged(in_time);
		updateFade(in_time);
	}
	
	protected void onReset() {
		super.onReset();
	}
	
	public static FadeView obtain(Scene2 in_scene) {
		FadeView result = (FadeView)pool.acquire();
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
