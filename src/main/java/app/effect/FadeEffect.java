package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.geom.linear.Orientation;
import neat.system.ObjectPool;

public class FadeEffect extends Node {
	private boolean active;
	private Effect2 startTween = null;
	private Effect2 loopTween  = null;
	private Effect2 endTween   = null;
	protected void onEnter() {
		group.addSlot(keyPrimary) ;
		group.addSlot(keySecondary) ;
	}
	protected void onSized(int limit) {
		setBounds(keyStart, keyStop);
		
		// active only on every n-th size step
		int count = resolveInt(keyInterval, 0);
		if (count<=0) {
			active = false;
		} else {
			active = (limit % count == 0);
		}
	}
	
	protected int measureExtent(int ticks) {
		return advance(ticks);
	}
	
	protected boolean canUpdate() {
		return isFinished();
	}
	protected void onStart() {
		
	}
	protected void onStop() {
		int tick = resolveInt(keyDelay, 1);
		if (active == false) {
			addAt0(keyPrimary);	
		} else {
			addAt0(keySecondary);
		}
		
		if (active == false) {
			Vector3 temp = resolveMatrix(keyCycle, (Vector3) null);
			if (temp != null) {
				Orientation builder = Orientation.obtain();
				builder.load(temp);
				Fixed totalCount = builder.measure();
				totalCount.divide(60)
						.floor()
						.increase(1);
				totalCount.multiply(tick);
				tick = (int) totalCount.toLong();
				if (tick<1) tick = 1;
				totalCount.delete();
				builder.delete();
				appendMatrixFromParent(temp);
			}
		} else {
			tick /= 6;
			Vector3 temp = group.getMatrix();
			appendMatrix(temp);
		}
		setRange(tick, tick);
		
		
		startTween = findRef(keyPeriod);
		loopTween = resolveRef(keyRamp, startTween);
		
		if (active == false) {
			endTween = resolveRef(keyDelayEnd, startTween);
		}
	}
	protected void onUpdate(int n) {		
		advance(n);
		if (isFinished()) {
			delete();
			return;	
		}

		if (loopTween != null) {
			Fixed handle = Fixed.obtain();
			handle.set(getCount()).divide(getLimit());
			loopTween.seek(handle);
			handle.delete();
			
			applyPoint(loopTween.value());
		}
		if (endTween != null) {
			Fixed handle = Fixed.obtain();
			handle.set(getCount()).divide(getLimit());
			endTween.seek(handle);
			handle.delete();

			Point point = endTween.value();
			setRangeAndScale(point, point);
		}
	}
	
	
	public final static ByteSource keyRegister    = ByteSource.of(decode(toChars("dWSL")));
	public final static ByteSource keyStart = ByteSource.of(decode(toChars("qBV[:")));
	public final static ByteSource keyStop  = ByteSource.of(decode(toChars("qBXY")));
	public final static ByteSource keyInterval = ByteSource.of(decode(toChars("kXCL<tW[")));
	public final static ByteSource keyPrimary = ByteSource.of(decode(toChars("rD^D/pO")));
	public final static ByteSource keySecondary = ByteSource.of(decode(toChars("qSTF fWEP")));
	public final static ByteSource keyDelay = ByteSource.of(decode(toChars("fS[H7")));
	public final static ByteSource keyCycle = ByteSource.of(decode(toChars("aOTE+")));
	
	public final static ByteSource keyPeriod  = ByteSource.of(decode(toChars("rSE@!f")));
	public final static ByteSource keyFade = ByteSource.of(decode(toChars("dWSL")));
	public final static ByteSource keyRamp  = ByteSource.of(decode(toChars("pWZY")));
	
	public final static ByteSource keyDelayEnd   = ByteSource.of(decode(toChars("fS[H7gXS")));
	
	private static String className = decode(toChars("cFG\u0007+dPRJ:,pVM+GPQL-v"));
	private static Class classRef;
	private static ObjectPool pool = new ObjectPool( classRef!=null?classRef:(classRef=loadClass(className)) );

	
	
				public static void bindResources() {
					register(keyRegister, pool);
				}
	protected void onRelease() {
		pool.release (this);
	}

	public void reuse() {
		super.reuse();
		active = false;
	}
	public void recycle() {
		releaseRef(startTween);
		startTween = null;
		releaseRef(loopTween);
		loopTween = null;
		releaseRef(endTween);
		endTween = null;
		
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
		chars[0] ^= 0x4e;
		return chars;
	}

	private static String decode(char[] c) {
		int counter = 0;
		do {
			int flag;
			switch (counter % 5) {
			case 0:
				flag = 2;
				break;
			case 1:
				flag = 54;
				break;
			case 2:
				flag = 55;
				break;
			case 3:
				flag = 41;
				break;
			default:
				flag = 78;
				break;
			}
			c[counter] = (char) (c[counter] ^ flag);
			counter++;
		} while (counter < c.length);
		return new String(c).intern();
	}

}
