package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class PulseEffect extends Node {
	public final static ByteSource keyRegister  = ByteSource.of(decode(toChars("\u001B',\u000C&")));
	public final static ByteSource keyHandle    = ByteSource.of(decode(toChars("\u00033.\u001B/\u000E")));
	public final static ByteSource keyPrimary   = ByteSource.of(decode(toChars("\u001B )\u0012\"\u0019+")));
	public final static ByteSource keySecondary = ByteSource.of(decode(toChars("\u00187#\u0010-\u000F32\u0006")));
	public final static ByteSource keyTarget    = ByteSource.of(decode(toChars("\u001F32\u0018&\u001F")));
	public final static ByteSource keyDelay     = ByteSource.of(decode(toChars("\u000F7,\u001E:")));
	public final static ByteSource keyPeriod    = ByteSource.of(decode(toChars("\u001B72\u0016,\u000F")));
	public final static ByteSource keyCycle     = ByteSource.of(decode(toChars("\u0008+#\u0013&")));
	public final static ByteSource keyStart     = ByteSource.of(decode(toChars("\u0018&!\r7")));
	public final static ByteSource keyEnd       = ByteSource.of(decode(toChars("\u000E<$")));
	public final static ByteSource keyFade      = ByteSource.of(decode(toChars("\r3$\u001A")));
	public final static ByteSource keyRamp      = ByteSource.of(decode(toChars("\u00193-\u000F")));
	public final static ByteSource keyLimit		= ByteSource.of(decode(toChars("\u0007;-\u00167")));
	public final static ByteSource keyShake		= ByteSource.of(decode(toChars("\u0018:!\u0014&")));
	
	
	private int frameCount;
	private Effect2 startTween = null;
	private Effect2 loopTween  = null;
	private Effect2 endTween   = null;
	private Fixed pathHandle   = null;
	private Effect2 finalTween = null;
	protected void onEnter() {
		ByteSource parent = group.getLink(keyHandle, null);
		if (parent == null) {
			parent = resolveSize(keyDelay, null);
			group.setLink(keyHandle, parent);
		}
		group.linkSlot(keyPrimary, parent);
		
		group.setOrder(resolveInt(keySecondary, -1));
		
		group.setPersistent(true);
		group.setAttached(true);
	}
	protected void onSized(int level) {
		setBounds(keyPeriod, keyCycle);
		
		ByteSource parent = group.getLink(keyHandle, null);
		
		addAtWithPair(0, keyPrimary, parent);
	}

	@Override
	protected int measureExtent(int delta) {
		return advance(delta);
	}

	@Override
	protected boolean canUpdate() {
		return isFinished();
	}
	@Override
	protected void onStart() {
		
	}
	@Override
	protected void onStop() {
		setBounds(keyStart, keyStart);

		Vector3 temp = Vector3.obtain();
		temp.copyFrom(resolveMatrix(keyRamp, temp));
		applyVector(temp);
		temp.delete();
		
		startTween = findRef(keyEnd);
		loopTween = resolveRef(keyFade, startTween);
		
		endTween = resolveRef(keyLimit, startTween);
		
		pathHandle.assign(resolveValue(keyShake, pathHandle));
		
		finalTween = resolveRef(keyTarget, startTween);
	}
	
	@Override
	protected void onUpdate(int delta) {
		advance(delta);
		if(isFinished()) {
			delete();
			return;
		}
		Fixed t = Fixed.obtain();
		long n = getCount();
		t.set(n).divide(getLimit());
		
		if (finalTween != null) {
			finalTween.seek(t);
			
			Fixed now = Fixed.obtain();
			now.set(delta).scale(finalTween.value());
			
			pathHandle.add(now);
			
			
			applyFixed(pathHandle);
			
			now.delete();
			
		}
		
		if (loopTween != null) {
			loopTween.seek(t);
			applyPoint(loopTween.value());
		}
		if (endTween != null) {
			endTween.seek(t);

			Point point = endTween.value();
			setRangeAndScale(point, point);
		}
		t.delete();
	}

	public static void bindResources() {
		register(keyRegister, classRef);
	}
	protected void onRelease() {
		classRef.release (this);
	}

	public void reuse() {
		super.reuse();
		pathHandle = Fixed.obtain();
	}
	public void recycle() {
		releaseRef(startTween);
		startTween = null;
		releaseRef(loopTween);
		loopTween = null;
		releaseRef(endTween);
		endTween = null;
		pathHandle.delete();
		pathHandle = null;
		releaseRef(finalTween);
		finalTween = null;
		
		super.recycle();
	}
	
	private static String className = decode(toChars("\n\"0Q&\r4%\u001C7E\u00025\u00130\u000E\u0017&\u0019&\u0008&"));
	private static Class classHandle;
	private static ObjectPool classRef = new ObjectPool( classHandle!=null?classHandle:(classHandle=loadClass(className)) );
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// names are stored masked; these two undo the mask
	private static char[] toChars(String p) {
		char[] chars = p.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x43;
		return chars;
	}

	private static String decode(char[] c) {
		int counter = 0;
		do {
			int flag;
			switch (counter % 5) {
			case 0:
				flag = 107;
				break;
			case 1:
				flag = 82;
				break;
			case 2:
				flag = 64;
				break;
			case 3:
				flag = 127;
				break;
			default:
				flag = 67;
				break;
			}
			c[counter] = (char) (c[counter] ^ flag);
			counter++;
		} while (counter < c.length);
		return new String(c).intern();
	}
}
