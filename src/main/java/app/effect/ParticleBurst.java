/*
 * Pooled particle node that spawns a burst of particles on one of two preloaded layers and
 * animates their scale and range over time. The base class drives it through fixed hooks: onEnter
 * preloads the layers, onSized sets bounds and decides whether this level is a skip level, and
 * onStop picks the layer, works out the particle count and resolves the effects. onUpdate then
 * advances the node each level until it finishes and deletes itself. The skipFrame flag and the
 * three effect references are the only state carried between hooks, and reuse and recycle reset
 * that state between pooled uses.
 */
package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Orientation;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class ParticleBurst extends Node {

	/**
	 * loaderClass is still null when the factory initializer runs, so the class is always looked
	 * up by name there and then cached.
	 */
	private static Class loaderClass;
	private static String loaderName = decodeString(xorChars("kPP\u0018WlFEUF$pADFcCLSp\u007FRSB"));

	public static final ByteSource factoryKey = ByteSource.of(decodeString(xorChars("hUREF")));

	public static final ByteSource startBoundsKey = ByteSource.of(decodeString(xorChars("yTADFhOUXVy")));

	public static final ByteSource endBoundsKey = ByteSource.of(decodeString(xorChars("oNDT]\u007FNDE")));

	public static final ByteSource skipPeriodKey = ByteSource.of(decodeString(xorChars("yKIFBoRIYV")));

	public static final ByteSource normalLayerKey = ByteSource.of(decodeString(xorChars("dOR[SfLAOWx")));

	public static final ByteSource skipLayerKey = ByteSource.of(decodeString(xorChars("yKIF^kYED")));

	public static final ByteSource countKey = ByteSource.of(decodeString(xorChars("iOUXF")));

	public static final ByteSource matrixKey = ByteSource.of(decodeString(xorChars("gATD[r")));

	public static final ByteSource effectKey = ByteSource.of(decodeString(xorChars("oFFSQ~")));

	public static final ByteSource reservedKey = ByteSource.of(decodeString(xorChars("xESS@|ED")));

	public static final ByteSource trailEffectKey = ByteSource.of(decodeString(xorChars("~RA_^oFFSQ~")));

	public static final ByteSource glowEffectKey = ByteSource.of(decodeString(xorChars("mLOAWlFEUF")));

	/**
	 * One pool shared by all instances; onRelease hands instances back here and registerFactory
	 * publishes it under factoryKey.
	 */
	private static ObjectPool factory = new ObjectPool(loaderClass != null ? loaderClass : (loaderClass = loadClass(loaderName)));

	// true on every n-th level, where n is read from skipPeriodKey
	private boolean skipFrame;
	protected void onEnter() {
		group.preload(normalLayerKey);
		group.preload(skipLayerKey);
	}

	/**
	 * A missing or non-positive period disables skipping; with period 3, levels 0, 3, 6 are skip
	 * levels and the rest are not.
	 */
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

	/**
	 * count is read before the branches so both paths start from the same configured value,
	 * default 1.
	 */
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
				// The count grows with the square root of the orientation scale: a scale of 80
				// gives sqrt(80 / 20) + 1 = 3, so a count of 2 becomes 6; the result is floored at
				// 1.
				scale.divideLong(20L).sqrt().addLong(1L);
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
			// On a skip level the count is cut to a sixth with integer division and has no floor,
			// so any count below 6 gives 0 particles.
			count /= 6;
			this.appendMatrix(this.group.getTransform());
		}
		this.setRange(count, count);
		primaryEffect = findRef(effectKey);
		// Both effects fall back to primaryEffect when their own key is unset; glowEffect is
		// resolved only on normal levels.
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
			// Progress is count divided by limit, which the effects take as their evaluation
			// point.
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
		// Skip state must not leak from an earlier pooled use into the next onSized.
		skipFrame = false;
	}

	public void recycle() {

		// Each reference is released and nulled before super.recycle so a reused instance starts
		// with no effects.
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
	chars[0]^=50;
	}
	return chars;
	}

	// second pass of the string decoding: cyclic five-character XOR key
	private static String decodeString(char[] chars) {
	for(int index=0,length=chars.length;index<length;++index){
	// The five-character key repeats, so characters 0 and 5 are combined with the same key
	// character; the result is interned so equal decoded keys share one instance.
	chars[index]^=("\n  62".charAt(index%5));
	}
	return new String(chars).intern();
	}

}
