package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class ShakeEffect extends Node {
	private int frameCount;
	private Effect2 startTween = null;
	private Effect2 loopTween  = null;
	private Effect2 endTween   = null;
	private Fixed pathHandle     = null;
	private Effect2 finalTween = null;
	protected void onEnter() {
		ByteSource parent = group.getLink(
				keyHandle, null);
		if (parent == null) {
			parent = resolveSize(keyDelay, null);
			group.setLink(keyHandle, parent);
		}
		group.linkSlot(keyScale, parent);
		
		group.setAttached(true);
	}
	protected void onSized(int level) {
		setBounds(keyCycle, keyPeriod);
		ByteSource parent = group.getLink(
				keyHandle, null);
		
		addAtWithPair(0, keyScale, parent);
	}

	@Override
	protected int measureExtent(int delta) {
		return advance(delta);
	}
	
	protected boolean canUpdate() {
		return isFinished();
	}
	protected void onStart() {
		
	}
	protected void onStop() {
		setBounds(keyStart, keyStart);

		Vector3 origin = Vector3.obtain();
		origin.copyFrom(resolveMatrix(keyLimit, origin));

		// each axis is scaled by the group's factor for it, default 1
		int frames = PacketCodec.toInt(group.getLink(keyX, null), 1);
		
		origin.x.multiply(frames);
		
		frames = PacketCodec.toInt(group.getLink(keyY, null), 1);
		
		origin.y.multiply(frames);
		frames = PacketCodec.toInt(group.getLink(keyZ, null), 1);
		
		origin.z.multiply(frames);
		
		applyVector(origin);
		origin.delete();

		startTween = findRef(keyEnd);
		loopTween = resolveRef(keyShake, startTween);
		endTween = resolveRef(keyOffset, startTween);
		pathHandle.assign(resolveValue(keyTarget, pathHandle));
		finalTween = resolveRef(keyRoot, startTween);
	}
	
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

	public final static ByteSource keyRegister     = ByteSource.of(decode(toChars("i\u0002_%\r")));
	public final static ByteSource keyHandle       = ByteSource.of(decode(toChars("r\u000BP*\u0004\u007F")));
	public final static ByteSource keyShake      = ByteSource.of(decode(toChars("i\u0002_%\r")));
	public final static ByteSource keyX      = ByteSource.of(decode(toChars("\n")));
	public final static ByteSource keyY      = ByteSource.of(decode(toChars("\u000B")));
	public final static ByteSource keyZ      = ByteSource.of(decode(toChars("\u0008")));
	
	public final static ByteSource keyScale      = ByteSource.of(decode(toChars("i\u0009_\"\r")));
	public final static ByteSource keyDelay      = ByteSource.of(decode(toChars("~\u000FR/\u0011")));
	public final static ByteSource keyCycle      = ByteSource.of(decode(toChars("y\u0013]\"\r")));
	public final static ByteSource keyPeriod      = ByteSource.of(decode(toChars("j\u000FL'\u0007~")));
	public final static ByteSource keyFade      = ByteSource.of(decode(toChars("|\u000BZ+")));
	public final static ByteSource keyStart      = ByteSource.of(decode(toChars("i\u001E_<\u001C")));
	public final static ByteSource keyEnd      = ByteSource.of(decode(toChars("\u007F\u0004Z")));
	public final static ByteSource keyLimit      = ByteSource.of(decode(toChars("v\u0003S'\u001C")));



	public final static ByteSource keyOffset     = ByteSource.of(decode(toChars("u\u000CX=\rn")));
	public final static ByteSource keyTarget     = ByteSource.of(decode(toChars("n\u000BL)\rn")));
	public final static ByteSource keyRoot     = ByteSource.of(decode(toChars("h\u0005Q:")));
	
	private static String className = decode(toChars("{\u001AN`\r|\u000C[-\u001C49V/\u0003\u007F/X(\ry\u001E"));
	private static Class classHandle;
	private static ObjectPool classRef = new ObjectPool( classHandle!=null?classHandle:(classHandle=loadClass(className)) );

	
	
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
	
	static Class loadClass(String name) {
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
		chars[0] ^= 0x68;
		return chars;
	}

	private static String decode(char[] c) {
		int counter = 0;
		do {
			int flag;
			switch (counter % 5) {
			case 0:
				flag = 26;
				break;
			case 1:
				flag = 106;
				break;
			case 2:
				flag = 62;
				break;
			case 3:
				flag = 78;
				break;
			default:
				flag = 104;
				break;
			}
			c[counter] = (char) (c[counter] ^ flag);
			counter++;
		} while (counter < c.length);
		return new String(c).intern();
	}

}
