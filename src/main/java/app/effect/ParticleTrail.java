package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Orientation;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class ParticleTrail extends Node {

	private static Class loaderClass;
	private static String loaderName = decodeString(xorChars("~D\u0005gGyR\u0010*V1d\u0014;VvW\u0019,vmU\u001C%"));

	public static final ByteSource factoryKey = ByteSource.of(decodeString(xorChars("kF\u0014 N")));

	public static final ByteSource startBoundsKey = ByteSource.of(decodeString(xorChars("l@\u0014;V}[\u0000'Fl")));

	public static final ByteSource endBoundsKey = ByteSource.of(decodeString(xorChars("zZ\u0011+MjZ\u0011:")));

	public static final ByteSource skipPeriodKey = ByteSource.of(decodeString(xorChars("l_\u001C9RzF\u001C&F")));

	public static final ByteSource normalLayerKey = ByteSource.of(decodeString(xorChars("q[\u0007$CsX\u00140Gm")));

	public static final ByteSource skipLayerKey = ByteSource.of(decodeString(xorChars("l_\u001C9N~M\u0010;")));

	public static final ByteSource countKey = ByteSource.of(decodeString(xorChars("|[\u0000'V")));

	public static final ByteSource matrixKey = ByteSource.of(decodeString(xorChars("rU\u0001;Kg")));

	public static final ByteSource effectKey = ByteSource.of(decodeString(xorChars("zR\u0013,Ak")));

	public static final ByteSource reservedKey = ByteSource.of(decodeString(xorChars("mQ\u0006,PiQ\u0011")));

	public static final ByteSource trailEffectKey = ByteSource.of(decodeString(xorChars("kF\u0014 NzR\u0013,Ak")));

	public static final ByteSource glowEffectKey = ByteSource.of(decodeString(xorChars("xX\u001A>GyR\u0010*V")));

	private static ObjectPool factory = new ObjectPool(loaderClass != null ? loaderClass : (loaderClass = loadClass(loaderName)));

	// true on every n-th level, where n is read from skipPeriodKey
	private boolean skipFrame;
	protected void onEnter() {
		group.preload(normalLayerKey);
		group.preload(skipLayerKey);
	}

	protected void onSized(int level) {
		setBounds(startBoundsKey, endBoundsKey);
		int period = resolveInt(skipPeriodKey, 0);
		if (period <= 0) {
			skipFrame = false;
		} else {
			skipFrame = level % period == 0;
		}
	}

	protected int measureExtent(int delta) {
		return advance(delta);
	}

	protected boolean canUpdate() {
		return isFinished();
	}

	protected void onStart() {

	}

	protected void onStop() {
		int count = resolveInt(countKey, 1);
		if (!skipFrame) {
			addAt0(normalLayerKey);
		} else {
			addAt0(skipLayerKey);
		}
		if (!skipFrame) {
			Vector3 dir = resolveMatrix(matrixKey, (Vector3) null);
			if (dir != null) {
				Orientation orientation = Orientation.obtain();
				orientation.setFrom(dir);
				Fixed scale = orientation.getScale();
				scale.divideLong(65L).sqrt().addLong(1L);
				scale.multiplyLong((long) count);
				count = (int) scale.toLong();
				if (count < 1) {
					count = 1;
				}
				scale.delete();
				orientation.delete();
				appendMatrixFromParent(dir);
			}
		} else {
			count /= 6;
			this.appendMatrix(this.group.getTransform());
		}
		this.setRange(count, count);
		primaryEffect = findRef(effectKey);
		trailEffect = resolveRef(trailEffectKey, primaryEffect);
		if (!skipFrame) {
			glowEffect = resolveRef(glowEffectKey, primaryEffect);
		}
	}

	private Effect2 primaryEffect;
	private Effect2 trailEffect;
	private Effect2 glowEffect;

	protected void onUpdate(int level) {
		advance(level);
		if (isFinished()) {
			delete();
			return;
		}
		if (trailEffect != null) {
			Fixed progress = Fixed.obtain();
			long count = this.getCount();
			long limit = this.getLimit();
			progress.setLong(count).divideLong(limit);
			this.trailEffect.evaluate(progress);
			progress.delete();
			this.setScale(trailEffect.getValue());
		}
		if (glowEffect != null) {
			Fixed progress = Fixed.obtain();
			long count = this.getCount();
			long limit = this.getLimit();
			progress.setLong(count).divideLong(limit);
			this.glowEffect.evaluate(progress);
			progress.delete();
			Point value = this.glowEffect.getValue();
			this.setRangeAndScale(value, value);
		}
	}

	public static void registerFactory() {
		register(factoryKey, factory);
	}

	protected void onRelease() {
		factory.release(this);
	}

	public void reuse() {
		super.reuse();
		skipFrame = false;
	}

	public void recycle() {

		releaseRef(this.primaryEffect);
		this.primaryEffect = null;
		releaseRef(this.trailEffect);
		this.trailEffect = null;
		releaseRef(this.glowEffect);
		this.glowEffect = null;
		super.recycle();
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// first pass of the string decoding: only single-character strings are changed
	private static char[] xorChars(String text) {
	char[] chars=text.toCharArray();
	if(chars.length<2){
	chars[0]^=34;
	}
	return chars;
	}

	// second pass of the string decoding: cyclic five-character XOR key
	private static String decodeString(char[] chars) {
	for(int index=0,length=chars.length;index<length;++index){
	chars[index]^=("\u001f4uI\"".charAt(index%5));
	}
	return new String(chars).intern();
	}

}
