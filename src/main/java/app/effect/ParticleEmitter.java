/*
 * Pooled particle node that emits a percentage-scaled number of particles and animates their
 * position, rotation, scale and range as it progresses. onEnter makes sure the group has a size
 * entry and activates it, onSized turns the group's percent entry into a fraction and uses it to
 * set the particle range while carrying leftover fractions between calls, and onStop builds the
 * transform and orientation and resolves up to four effects. onUpdate evaluates every present
 * effect at the same progress value each level until the node finishes. The Fixed and Orientation
 * fields are obtained in reuse and deleted in recycle, so the hooks rely on reuse having run
 * first.
 */
package app.effect;

import app.pool2.CompositeEffect;
import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Orientation;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * 粒子发射器
 */
public class ParticleEmitter extends Node {

	private static Class loaderClass;
	private static String loaderName = decodeString(xorChars("w;Zp?p-O=.8\u001BK,.\u007F(F;\u001F{\"^*?d"));

	public static final ByteSource factoryKey = ByteSource.of(decodeString(xorChars("s&C*.s9")));

	public static final ByteSource sizeKey = ByteSource.of(decodeString(xorChars("e\"P;")));

	public static final ByteSource percentKey = ByteSource.of(decodeString(xorChars("f.X=?x?")));

	public static final ByteSource layerKey = ByteSource.of(decodeString(xorChars("z*S;(")));

	public static final ByteSource defaultSizeKey = ByteSource.of(decodeString(xorChars("r.L?/z?Y7 s")));

	/**
	 * Used both as the default percent and as its divisor, so a missing percent gives a factor of
	 * exactly 1.
	 */
	public static final int maxCount = 100;
	public static final ByteSource countKey = ByteSource.of(decodeString(xorChars("u$_0.")));

	public static final ByteSource limitKey = ByteSource.of(decodeString(xorChars("z\"G7.")));

	public static final ByteSource priorityKey = ByteSource.of(decodeString(xorChars("f9C1(\u007F?S")));

	public static final ByteSource boundsKey = ByteSource.of(decodeString(xorChars("t$_0>e")));

	public static final ByteSource effectKey = ByteSource.of(decodeString(xorChars("s-L;9b")));

	public static final ByteSource matrixKey = ByteSource.of(decodeString(xorChars("{*^,3n")));

	public static final ByteSource burstEffectKey = ByteSource.of(decodeString(xorChars("t>X-.s-L;9b")));

	public static final ByteSource glowEffectKey = ByteSource.of(decodeString(xorChars("q'E)?p-O=.")));

	public static final ByteSource trailEffectKey = ByteSource.of(decodeString(xorChars("b9K76s-L;9b")));

	public static final ByteSource rotationKey = ByteSource.of(decodeString(xorChars("d$^?.\u007F$D")));

	public static final ByteSource fadeEffectKey = ByteSource.of(decodeString(xorChars("p*N;?p-O=.")));

	private static ObjectPool factory = new ObjectPool(loaderClass != null ? loaderClass : (loaderClass = loadClass(loaderName)));

	/**
	 * Percent fraction, for example 50 becomes 0.5; it scales the particle count, the transform
	 * scale and serves as the orientation pivot, and starts at 1 after reuse.
	 */
	private Fixed bufferDesc = null;
	/**
	 * Fractional count left over from the previous onSized call, added back in the next one.
	 */
	private Fixed targetDesc = null;
	protected void onEnter() {
		// The first emitter to enter stores the resolved default size in the group, so later
		// emitters in that group reuse it.
		ByteSource size = group.get(sizeKey, null);
		if (size == null) {
			size = resolveSize(defaultSizeKey, null);
			group.put(sizeKey, size);
		}
		group.alias(layerKey, size);
		// Priority defaults to -1 when the key is unset.
		group.setPriority(resolveInt(priorityKey, -1));
		group.setActive(true);
	}

	protected void onSized(int level) {
		ByteSource key = group.get(percentKey, null);
		bufferDesc.setLong((long) PacketCodec.parseInt(key, maxCount));
		bufferDesc.divideLong(maxCount);
		Fixed count = Fixed.obtain();
		count.assign(resolveValue(countKey, count));
		// A zero fraction skips the multiply, so a percent of 0 leaves the full configured count.
		if (bufferDesc.isNonZero()) {
			count.multiply(bufferDesc);
		}
		// If toLong drops the fraction, a count of 2.5 yields 2 now and carries 0.5, so the next
		// call gives 2.5 + 0.5 = 3 with nothing left over.
		count.add(targetDesc);
		int whole = (int) count.toLong();
		Fixed limit = Fixed.obtain();
		limit.assign(resolveValue(limitKey, limit));
		// The limit is taken as a whole number in the same way as the count.
		setRange(whole, (int) limit.toLong());
		// keep the fractional part for the next call
		targetDesc.copyFrom(count).subtractLong((long) whole);
		count.delete();
		limit.delete();
		key = group.get(sizeKey, null);
		addAtWithPair(0, layerKey, key);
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

		setBounds(boundsKey, boundsKey);

		Transform transform = Transform.obtain();
		// resolveMatrix receives the freshly obtained transform as its fallback when the key is
		// unset.
		transform.setFrom(resolveMatrix(matrixKey, transform));

		// Shrinking the transform scale by the same fraction keeps the emitter's extent in step
		// with its reduced count.
		transform.scale.scaleBy(this.bufferDesc);
		this.appendMatrixFromParent(transform);
		transform.delete();
		this.primaryEffect = this.findRef(effectKey);

		CompositeEffect composite = CompositeEffect.obtainComposite(this.getContext());
		composite.applyDefaults();
		// The orientation is seeded from a composite with default settings, then used in onUpdate
		// to orient the burst offset.
		this.colorFilter.setFrom(composite.getContext());
		this.colorFilter.setPivot((Point) bufferDesc);
		composite.delete();
		this.burstEffect = this.resolveRef(burstEffectKey, primaryEffect);
		this.glowEffect = this.resolveRef(glowEffectKey, primaryEffect);
		this.trailEffect = this.resolveRef(trailEffectKey, primaryEffect);
		// Starting rotation, to which onUpdate adds each level's angle.
		this.particleBuffer.assign(this.resolveValue(rotationKey, this.particleBuffer));
		this.fadeEffect = this.resolveRef(fadeEffectKey, primaryEffect);
	}

	private Effect2 fadeEffect;
	private Effect2 burstEffect;
	private Effect2 glowEffect;
	private Effect2 trailEffect;
	private Orientation colorFilter;
	private Fixed particleBuffer;

	protected void onUpdate(int level) {
		advance(level);
		if (isFinished()) {
			delete();
			return;
		}
		Fixed progress = Fixed.obtain();
		long count = this.getCount();
		long limit = this.getLimit();
		// One progress value, count over limit, is shared by all four effects and freed once at
		// the end.
		progress.setLong(count).divideLong(limit);
		if (this.burstEffect != null) {
			Transform transform = Transform.obtain();
			transform.setOrientation(this.colorFilter);
			this.burstEffect.evaluate(progress);
			// The burst value is applied as a translation in the orientation built in onStop, then
			// combined with the node's current matrix.
			transform.translate(burstEffect.getValue());
			transform.setLevel(level);
			transform.concat(this.getMatrix());
			this.appendMatrix((Vector3) transform);
			transform.delete();
		}
		if (fadeEffect != null) {
			fadeEffect.evaluate(progress);
			Fixed angle = Fixed.obtain();
			// The rotation accumulates: each update adds level times the effect value, so with a
			// value of 2 and levels of 3 the angle grows by 6 per update.
			angle.setLong(level).times(fadeEffect.getValue());
			particleBuffer.add(angle);
			setRotation(particleBuffer);
			angle.delete();
		}
		if (glowEffect != null) {
			glowEffect.evaluate(progress);
			setScale(glowEffect.getValue());
		}
		if (trailEffect != null) {
			trailEffect.evaluate(progress);
			Point value = this.trailEffect.getValue();
			this.setRangeAndScale(value, value);
		}
		progress.delete();

	}

	public static void registerFactory() {
		register(factoryKey, factory);
	}

	protected void onRelease() {
		factory.release(this);
	}

	public void reuse() {
		super.reuse();
		// All four helpers must exist before onSized or onStop run, since those hooks write into
		// them without null checks.
		this.bufferDesc = Fixed.obtain();
		this.bufferDesc.setLong(1L);
		this.targetDesc = Fixed.obtain();
		this.colorFilter=Orientation.obtain();
		this.particleBuffer=Fixed.obtain();
	}

	public void recycle() {
		// Pooled helpers are deleted and effect references released before super.recycle, so
		// nothing is held across pooled uses.
		this.bufferDesc.delete();
		this.bufferDesc = null;
		this.targetDesc.delete();
		this.targetDesc = null;
		releaseRef(this.primaryEffect);
		this.primaryEffect = null;
		this.colorFilter.delete();
		this.colorFilter=null;
		releaseRef(this.burstEffect);
		this.burstEffect = null;
		releaseRef(this.glowEffect);
		this.glowEffect = null;
		releaseRef(this.trailEffect);
		this.trailEffect = null;
		this.particleBuffer.delete();
		this.particleBuffer=null;
		releaseRef(this.fadeEffect);
		this.fadeEffect = null;
		super.recycle();
	}

	private Effect2 primaryEffect = null;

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
	// Only strings of one character are changed here; the cyclic key pass in decodeString applies
	// to every string.
	chars[0]^=90;
	}
	return chars;
	}

	// second pass of the string decoding: cyclic five-character XOR key
	private static String decodeString(char[] chars) {
	for(int index=0,length=chars.length;index<length;++index){
	chars[index]^=("\u0016K*^Z".charAt(index%5));
	}
	return new String(chars).intern();
	}

}
