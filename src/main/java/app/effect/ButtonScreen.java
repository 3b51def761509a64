package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class ButtonScreen extends Node {

	public static final ByteSource keyTitle = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0003q\u0012\"a")));
	public static final ByteSource keyPanel = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0000`\u000E&t")));
	public static final ByteSource keyScale = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0003b\u0001/}")));
	public static final ByteSource keyLimit = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u001Ch\r*l")));
	public static final ByteSource keyMode = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u001Dn\u0004&")));
	public static final ByteSource keyLabel = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u001C`\u0002&t")));
	public static final ByteSource keyDefault = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0014d\u0006\"m\u001Cu")));
	public static final ByteSource keyEnabled = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0015o\u0001!t\u0015e")));
	public static final ByteSource keyVisible = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0006h\u0013*z\u001Cd")));
	public static final ByteSource keyDelay = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0014d\u000C\"a")));
	public static final ByteSource keyBorder = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0012n\u0012'}\u0002")));
	public static final ByteSource keyHeader = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0018d\u0001'}\u0002")));
	public static final ByteSource keyFooter = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0016n\u000F7}\u0002")));
	public static final ByteSource keyBody = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0012n\u0004:")));
	public static final ByteSource keyAction = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0011b\u0014*w\u001E")));
	public static final ByteSource keyCaption = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0013`\u00107q\u001Fo")));
	public static final ByteSource keyHint = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0018h\u000E7")));
	public static final ByteSource keyDetail = ByteSource.of(ButtonScreen.decodeString(ButtonScreen.xorChars("\u0014d\u0014\"q\u001C")));
	private static ObjectPool loader;
	private Effect2 background = null;
	private Effect2 overlay = null;
	private int frameCount;
	private Effect2 frame = null;
	private Effect2 sprite = null;
	private Vector3 input = null;
	private static Class loaderClass;
	private static String loaderName;

	protected void onEnter() {
		ByteSource panel = this.group.getKey(keyPanel, null);
		if (panel == null) {
			panel = resolveSize(keyDefault, null);
			this.group.putKey(keyPanel, panel);
		}
		this.group.bindKey(keyMode, panel);
		int delay = resolveInt(keyDelay, 1);
		int scale = this.group.getInt(keyScale, 100);
		if (scale != 100) {
			delay = delay * scale / 100;
		}
		delay = ((delay <= 0) ? 1 : delay);
		this.group.setCountRange(delay, resolveInt(keyBorder, delay));
		this.group.setActive(true);
		this.group.setPrepared(true);
	}

	protected void onSized(int value) {
		this.setBounds(keyEnabled, keyVisible);
		ByteSource panel = this.group.getKey(keyPanel, null);
		addAtWithPair(0, keyMode, panel);
	}

	protected int measureExtent(int delta) {
		return super.advance(delta);
	}

	protected boolean canUpdate() {
		return isFinished();
	}

	protected void onStart() {
	}

	protected void onStop() {
		int limit = this.group.getInt(keyLimit, 100);
		int range = resolveInt(keyHeader, 1000);
		setRange(range, range);
		this.frameCount = resolveInt(keyFooter, getLimit());
		this.background = findRef(keyBody);
		Vector3 matrix = resolveMatrix(keyAction, (Vector3) null);
		if (matrix != null) {
			this.input.setFrom(matrix);
			if (this.input.z.isNegative()) {
				this.input.z.negate();
			}
			if (this.input.isZero()) {
				this.input.set(1L, 0L, 0L);
			} else {
				this.input.normalize();
			}
			appendMatrixFromParent(matrix);
		}
		if (limit != 100) {
			Fixed factor = Fixed.obtain();
			factor.set(limit).divide(100L);
			this.input.scale((Point) factor);
			factor.delete();
		}
		this.frame = resolveRef(keyCaption, this.background);
		this.overlay = resolveRef(keyHint, this.background);
		this.sprite = resolveRef(keyDetail, this.background);
	}

	protected void onUpdate(int delta) {
		advance(delta);
		if (isFinished()) {
			delete();
			return;
		}
		Fixed progress = Fixed.obtain();
		progress.set(getCount()).divide(getLimit());
		if (this.frame != null) {
			Transform spawn = Transform.obtain();
			spawn.setHeading(this.input);
			this.frame.evaluate(progress);
			Fixed share = Fixed.obtain();
			share.set(this.frameCount).divide(getLimit());
			spawn.applyValue((Point) share);
			share.delete();
			spawn.applyValue(this.frame.getValue());
			spawn.setElapsed(delta);
			spawn.setMatrix(getMatrix());
			appendMatrix((Vector3) spawn);
			spawn.delete();
		}
		if (this.overlay != null) {
			this.overlay.evaluate(progress);
			setScale(this.overlay.getValue());
		}
		if (this.sprite != null) {
			this.sprite.evaluate(progress);
			Point value = this.sprite.getValue();
			setRangeAndScale(value, value);
		}
		progress.delete();
	}

	public static void registerLoader() {
		register(keyTitle, loader);
	}

	protected void onRelease() {
		loader.release(this);
	}

	public void reuse() {
		super.reuse();
		this.input = Vector3.obtain();
	}

	public void recycle() {
		releaseRef(this.background);
		this.background = null;
		releaseRef(this.frame);
		this.frame = null;
		this.input.delete();
		this.input = null;
		releaseRef(this.overlay);
		this.overlay = null;
		releaseRef(this.sprite);
		this.sprite = null;
		super.recycle();
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

	static {
		ButtonScreen.loaderName = ButtonScreen.decodeString(ButtonScreen.xorChars("\u0011q\u0010m}\u0016g\u0005 l^C\u00157l\u001Fo3 j\u0015d\u000E"));
		ButtonScreen.loader = new ObjectPool((ButtonScreen.loaderClass != null) ? ButtonScreen.loaderClass : (ButtonScreen.loaderClass = ButtonScreen.loadClass(ButtonScreen.loaderName)));
	}

	// Strings of two or more characters pass through; a single character gets masked.
	private static char[] xorChars(String text) {
		char[] chars = text.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] = (char) (chars[0] ^ 0x18);
		return chars;
	}

	private static String decodeString(char[] chars) {
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 112;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 96;
					break;
				case 3:
					mask = 67;
					break;
				default:
					mask = 24;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			++index;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
