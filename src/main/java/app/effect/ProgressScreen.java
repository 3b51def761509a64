package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.vector.Vector2;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class ProgressScreen extends Node {

	public static final ByteSource keyTitle = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0004EP-\u0014")));
	public static final ByteSource keyPanel = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0007SW:\u0014")));
	public static final ByteSource keyIcon = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u001EQV1")));
	public static final ByteSource keyLabel = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u001BS[:\u0014")));
	public static final ByteSource keyFill = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0011[U3")));
	public static final ByteSource keyStyle = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0004F@3\u001D")));
	public static final ByteSource keyWidth = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0000[]+\u0010")));
	public static final ByteSource keyHeight = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u001FWP8\u0010\u0003")));
	public static final ByteSource keyMargin = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u001ASK8\u0011\u0019")));
	public static final ByteSource keyBackdrop = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0015SZ4\u001C\u0005]I")));
	public static final ByteSource keyBorder = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0015]K;\u001D\u0005")));
	public static final ByteSource keyHeader = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u001FWX;\u001D\u0005")));
	public static final ByteSource keyFooter = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0011]V+\u001D\u0005")));
	public static final ByteSource keyBody = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0015]]&")));
	public static final ByteSource keyAction = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0016QM6\u0017\u0019")));
	public static final ByteSource keyCaption = ByteSource.of(ProgressScreen.decodeString(ProgressScreen.xorChars("\u0014SI+\u0011\u0018\\")));
	private static ObjectPool loader;
	private Effect2 background = null;
	private Effect2 overlay = null;
	private Effect2 frame = null;
	private Effect2 sprite = null;
	private Vector2 bounds = null;
	private Fixed offset = null;
	private Effect2 shadow = null;
	private static Class loaderClass;
	private static String loaderName;

	protected void onEnter() {
		ObjectList list = resolveBox(keyLabel);
		this.group.putList(keyPanel, list);
		this.group.setCountRange(resolveInt(keyWidth, 0), resolveInt(keyHeight, -1));
		this.group.setActive(true);
	}

	protected void onSized(int value) {
		this.setBounds(keyFill, keyStyle);
		ByteSource label = resolveSize(keyLabel, null);
		addAtWithPair(0, keyPanel, label);
		this.group.setPrepared(true);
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
		this.setBounds(keyMargin, keyMargin);
		this.background = findRef(keyBackdrop);
		Vector3 matrix = resolveMatrix(keyBorder, (Vector3) null);
		if (matrix != null) {
			this.bounds.setFrom(matrix.getX(), matrix.getY());
			if (this.bounds.isZero()) {
				this.bounds.set(1L, 0L);
			} else {
				this.bounds.normalize();
			}
			appendMatrixFromParent(matrix);
		}
		this.sprite = resolveRef(keyHeader, this.background);
		this.overlay = resolveRef(keyFooter, this.background);
		this.frame = resolveRef(keyBody, this.background);
		this.offset.copyFrom(resolveValue(keyAction, this.offset));
		this.shadow = resolveRef(keyCaption, this.background);
	}

	protected void onUpdate(int delta) {
		advance(delta);
		if (isFinished()) {
			delete();
			return;
		}
		Fixed progress = Fixed.obtain();
		progress.set(getCount()).divide(getLimit());
		if (this.sprite != null) {
			Transform spawn = Transform.obtain();
			spawn.setDirection(this.bounds.x, this.bounds.y, Fixed.DEFAULT);
			this.sprite.evaluate(progress);
			spawn.applyValue(this.sprite.getValue());
			spawn.setElapsed(delta);
			spawn.setMatrix(getMatrix());
			appendMatrix((Vector3) spawn);
			spawn.delete();
		}
		if (this.shadow != null) {
			this.shadow.evaluate(progress);
			Fixed step = Fixed.obtain();
			step.set(delta).multiply(this.shadow.getValue());
			this.offset.add(step);
			setRotation(this.offset);
			step.delete();
		}
		if (this.overlay != null) {
			this.overlay.evaluate(progress);
			setScale(this.overlay.getValue());
		}
		if (this.frame != null) {
			this.frame.evaluate(progress);
			Point value = this.frame.getValue();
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
		this.bounds = Vector2.obtain();
		this.offset = Fixed.obtain();
	}

	public void recycle() {
		releaseRef(this.background);
		this.background = null;
		releaseRef(this.sprite);
		this.sprite = null;
		this.bounds.delete();
		this.bounds = null;
		releaseRef(this.overlay);
		this.overlay = null;
		releaseRef(this.frame);
		this.frame = null;
		this.offset.delete();
		this.offset = null;
		releaseRef(this.shadow);
		this.shadow = null;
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
		ProgressScreen.loaderName = ProgressScreen.decodeString(ProgressScreen.xorChars("\u0016BIq\u001D\u0011T\\<\u000CYbK0\u001F\u0005WJ,+\u0014@\\:\u0016"));
		ProgressScreen.loader = new ObjectPool((ProgressScreen.loaderClass != null) ? ProgressScreen.loaderClass : (ProgressScreen.loaderClass = ProgressScreen.loadClass(ProgressScreen.loaderName)));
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
		chars[0] = (char) (chars[0] ^ 0x78);
		return chars;
	}

	private static String decodeString(char[] chars) {
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 95;
					break;
				default:
					mask = 120;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			++index;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
