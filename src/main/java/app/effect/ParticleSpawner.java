package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.geom.vector.Vector2;
import neat.system.ObjectPool;

/**
 * 粒子生成器
 */
public class ParticleSpawner extends Node {

	private static Class loaderClass;
	private static String loaderName = decodeString(xorChars("Qq.\u0011IVg;\\X\u001EQ?MXYb2Z\u007F@`)QIB"));

	public static final ByteSource factoryKey = ByteSource.of(decodeString(xorChars("Cq?HBUs")));

	public static final ByteSource listKey = ByteSource.of(decodeString(xorChars("\\h-K")));

	public static final ByteSource reservedKey = ByteSource.of(decodeString(xorChars("Bd-Z^Fd:")));

	public static final ByteSource sourceKey = ByteSource.of(decodeString(xorChars("Cn+MOU")));

	public static final ByteSource startBoundsKey = ByteSource.of(decodeString(xorChars("Cu?MXRn+QHC")));

	public static final ByteSource endBoundsKey = ByteSource.of(decodeString(xorChars("Uo:]CEo:L")));

	public static final ByteSource spanStartKey = ByteSource.of(decodeString(xorChars("Cq?Q_D`,K")));

	public static final ByteSource spanEndKey = ByteSource.of(decodeString(xorChars("Cq?QI^e")));

	public static final ByteSource boundsKey = ByteSource.of(decodeString(xorChars("Rn+QHC")));

	public static final ByteSource effectKey = ByteSource.of(decodeString(xorChars("Ug8ZOD")));

	public static final ByteSource directionKey = ByteSource.of(decodeString(xorChars("Th,ZODh1Q")));

	public static final ByteSource fadeEffectKey = ByteSource.of(decodeString(xorChars("V`:ZIVg;\\X")));

	public static final ByteSource trailEffectKey = ByteSource.of(decodeString(xorChars("Ds?V@Ug8ZOD")));

	public static final ByteSource glowEffectKey = ByteSource.of(decodeString(xorChars("Wm1HIVg;\\X")));

	public static final ByteSource rotationKey = ByteSource.of(decodeString(xorChars("Bn*^XYn0")));

	public static final ByteSource burstEffectKey = ByteSource.of(decodeString(xorChars("Rt,LXUg8ZOD")));

	private static ObjectPool factory = new ObjectPool(loaderClass != null ? loaderClass : (loaderClass = loadClass(loaderName)));

	protected void onEnter() {
		ObjectList list = resolveBox(sourceKey);
		group.putList(listKey, list);
		group.setSpan(resolveInt(spanStartKey, 0), resolveInt(spanEndKey, -1));
		group.setShared(true);
	}

	protected void onSized(int level) {
		setBounds(startBoundsKey, endBoundsKey);
		ByteSource size = resolveSize(sourceKey, null);
		addAtWithPair(0, listKey, size);
		group.setActive(true);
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
		primaryEffect = findRef(effectKey);
		Vector3 direction = resolveMatrix(directionKey, (Vector3) null);
		if (direction != null) {
			emitterSettings.set(direction.getX(),direction.getY());
			// fall back to a unit direction when none is given
			if(emitterSettings.isZero()) {
				emitterSettings.set(1L,0L);
			}else {
				emitterSettings.normalize();
			}
			appendMatrixFromParent(direction);
		}
		fadeEffect = resolveRef(fadeEffectKey, primaryEffect);
		trailEffect = resolveRef(trailEffectKey, primaryEffect);
		glowEffect = resolveRef(glowEffectKey, primaryEffect);
		particleBuffer.assign(resolveValue(rotationKey, particleBuffer));
		burstEffect = resolveRef(burstEffectKey, primaryEffect);
	}

	private Effect2 primaryEffect = null;
	private Effect2 trailEffect = null;
	private Effect2 glowEffect = null;
	private Effect2 fadeEffect = null;
	private Vector2 emitterSettings = null;
	private Fixed particleBuffer = null;
	private Effect2 burstEffect = null;

	protected void onUpdate(int level) {
		advance(level);
		if (isFinished()) {
			delete();
			return;
		}
		Fixed progress = Fixed.obtain();
		long count = this.getCount();
		long limit = this.getLimit();
		progress.setLong(count).divideLong(limit);

		if (fadeEffect != null) {
			Transform transform = Transform.obtain();

			Vector2 settings = emitterSettings;
			transform.setDirection(settings.x, settings.y, Fixed.UNIT);

			fadeEffect.evaluate(progress);
			transform.translate(fadeEffect.getValue());

			transform.setLevel(level);
			transform.concat(getMatrix());
			appendMatrix((Vector3) transform);

			transform.delete();
		}

		if (burstEffect != null) {
			burstEffect.evaluate(progress);

			Fixed angle = Fixed.obtain();
			angle.setLong(level).times(burstEffect.getValue());
			this.particleBuffer.add(angle);
			setRotation(particleBuffer);
			angle.delete();
		}

		if (trailEffect != null) {
			trailEffect.evaluate(progress);
			this.setScale(trailEffect.getValue());
		}

		if (glowEffect != null) {
			glowEffect.evaluate(progress);
			Point value = this.glowEffect.getValue();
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
		this.emitterSettings = Vector2.obtain();
		this.particleBuffer = Fixed.obtain();
	}

	public void recycle() {
		releaseRef(this.primaryEffect);
		this.primaryEffect = null;
		releaseRef(this.fadeEffect);
		this.fadeEffect = null;
		this.emitterSettings.delete();
		this.emitterSettings = null;
		releaseRef(this.trailEffect);
		this.trailEffect = null;
		releaseRef(this.glowEffect);
		this.glowEffect = null;
		this.particleBuffer.delete();
		this.particleBuffer = null;
		releaseRef(this.burstEffect);
		this.burstEffect = null;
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
	chars[0]^=44;
	}
	return chars;
	}

	// second pass of the string decoding: cyclic five-character XOR key
	private static String decodeString(char[] chars) {
	for(int index=0,length=chars.length;index<length;++index){
	chars[index]^=("0\u0001^?,".charAt(index%5));
	}
	return new String(chars).intern();
	}

}
