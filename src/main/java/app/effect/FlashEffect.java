package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class FlashEffect extends Node {
	public final static ByteSource keyRegister  = ByteSource.of(decode(toChars("\u001CjVWK")));
	public final static ByteSource keyHandle    = ByteSource.of(decode(toChars("\u0012gY@O\u001F")));
	public final static ByteSource keyPrimary   = ByteSource.of(decode(toChars("\nt^IB\u0008\u007F")));
	public final static ByteSource keySecondary = ByteSource.of(decode(toChars("\u0009cTKM\u001EgE]")));
	public final static ByteSource keyTarget    = ByteSource.of(decode(toChars("\u000EgECF\u000E")));
	public final static ByteSource keyDelay     = ByteSource.of(decode(toChars("\u001Ec[EZ")));
	public final static ByteSource keyPeriod    = ByteSource.of(decode(toChars("\ncEML\u001E")));
	public final static ByteSource keyCycle     = ByteSource.of(decode(toChars("\u0019\u007FTHF")));
	public final static ByteSource keyStart     = ByteSource.of(decode(toChars("\u0009rVVW")));
	public final static ByteSource keyEnd       = ByteSource.of(decode(toChars("\u001FhS")));
	public final static ByteSource keyFade      = ByteSource.of(decode(toChars("\u001CgSA")));
	public final static ByteSource keyRamp      = ByteSource.of(decode(toChars("\u0008gZT")));
	public final static ByteSource keyLimit		= ByteSource.of(decode(toChars("\u0016oZMW")));
	public final static ByteSource keyShake		= ByteSource.of(decode(toChars("\u0009nVOF")));
	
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
		group.setPersistent(true);
		group.setAttached(true);
	}
	protected void onSized(int dbPeriod) {
		setBounds(keyPeriod, keyCycle);
		
		ByteSource parent = group.getLink(keyHandle, null);	
		addAtWithPair(0, keyPrimary, parent);
	}
	protected int measureExtent(int dbTime) {
		return advance(dbTime);
	}

	protected boolean canUpdate() {
		return isFinished();
	}
	protected void onStart() {}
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
	
	protected void onUpdate(int dbTime) {
		advance(dbTime);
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
			now.set(dbTime).scale(finalTween.value());
			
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
	
	private static String className = decode(toChars("\u001BvG\nF\u001C`RGWT@[EP\u0012CQBF\u0019r"));
	private static Class classHandle;
	private static ObjectPool classRef = new ObjectPool( classHandle!=null?classHandle:(classHandle=loadClass(className)) );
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
		chars[0] ^= 0x23;
		return chars;
	}

	private static String decode(char[] c) {
		int counter = 0;
		do {
			int flag;
			switch (counter % 5) {
			case 0:
				flag = 122;
				break;
			case 1:
				flag = 6;
				break;
			case 2:
				flag = 55;
				break;
			case 3:
				flag = 36;
				break;
			default:
				flag = 35;
				break;
			}
			c[counter] = (char) (c[counter] ^ flag);
			counter++;
		} while (counter < c.length);
		return new String(c).intern();
	}
}
