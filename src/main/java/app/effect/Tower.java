package app.effect;

import app.pool2.Effect2;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Orientation;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class Tower extends Node {

	public static final ByteSource attackSprite = ByteSource.of(decodeString(toCharArray2("\u0004kb\u0009\u000F")));
	public static final ByteSource attackSound = ByteSource.of(decodeString(toCharArray2("\u0011pa\r\u001E\u001Bwz\u0019\u0013\u0014")));
	public static final ByteSource reloadSound = ByteSource.of(decodeString(toCharArray2("\u0002ay\u0003\u001C\u0014wz\u0019\u0013\u0014")));
	public static final ByteSource rangeStat = ByteSource.of(decodeString(toCharArray2("\u0002e{\u000B\u0018\u0003pt\u0018")));

	public static final ByteSource idleAnim = ByteSource.of(decodeString(toCharArray2("\u0019`y\u0009\u001C\u001Emx")));

	public static final ByteSource fireAnim = ByteSource.of(decodeString(toCharArray2("\u0016mg\u0009\u001C\u001Emx")));

	public static final ByteSource delayStat = ByteSource.of(decodeString(toCharArray2("\u0014ay\r\u0004\u0003pt\u0018")));

	public static final ByteSource targetStat = ByteSource.of(decodeString(toCharArray2("\u0004eg\u000B\u0018\u0004wa\r\u0009")));
	public static final ByteSource startEffect = ByteSource.of(decodeString(toCharArray2("\u0003pt\u001E\u0009\u0015bs\u0009\u001E\u0004")));
	public static final ByteSource shotSprite = ByteSource.of(decodeString(toCharArray2("\u0003lz\u0018\u000E\u0000v|\u0018\u0018")));
	public static final ByteSource splashEffect = ByteSource.of(decodeString(toCharArray2("\u0003ty\r\u000E\u0018as\n\u0018\u0013p")));
	public static final ByteSource explosionEffect = ByteSource.of(decodeString(toCharArray2("\u0015|e\u0000\u0012\u0003mz\u0002\u0018\u0016bp\u000F\u0009")));

	private static Class loadedClass;
	private static String className = decodeString(toCharArray2("\u0011teB\u0018\u0016bp\u000F\u0009^Pz\u001B\u0018\u0002"));

	private static ObjectPool loader = new ObjectPool(loadedClass != null ? loadedClass
			: (loadedClass = loadClass(className)));

	private Effect2 primaryEffect = null;
	private Effect2 secondaryEffect = null;
	private Effect2 tertiaryEffect = null;

	private boolean upgraded;

	protected void onEnter() {
		group.preload(Tower.idleAnim);
		group.preload(Tower.fireAnim);
	}

	protected void onSized(int totalRange) {
		setBounds(attackSound, reloadSound);

		int turretRange = resolveInt(rangeStat, 0);

		if (turretRange <= 0) {
			this.upgraded = false;
		} else {
			this.upgraded = totalRange % turretRange == 0;
		}
	}

	protected int measureExtent(int initialDelay) {
		return advance(initialDelay);
	}

	protected boolean canUpdate() {
		return isFinished();
	}

	protected void onStart() {
	}

	protected void onStop() {
		int shotCooldown = resolveInt(Tower.delayStat, 1);

		if (!this.upgraded) {
			addAt0(Tower.idleAnim);
		} else {
			addAt0(Tower.fireAnim);
		}

		if (!this.upgraded) {
			Vector3 snapshot = resolveMatrix(Tower.targetStat, (Vector3) null);

			if (snapshot != null) {
				Orientation solver = Orientation.obtain();
				solver.load(snapshot);

				Fixed dynamicRange = solver.result();
				dynamicRange.divide(20L).floor().add(1L);
				dynamicRange.multiply(shotCooldown);

				shotCooldown = (int) dynamicRange.toLong();

				if (shotCooldown < 1) {
					shotCooldown = 1;
				}

				dynamicRange.delete();
				solver.delete();

				appendMatrixFromParent(snapshot);
			}
		} else {
			shotCooldown /= 6;
			appendMatrix(this.group.matrix());
		}

		setRange(shotCooldown, shotCooldown);

		this.primaryEffect = findRef(Tower.startEffect);
		this.secondaryEffect = resolveRef(Tower.splashEffect, this.primaryEffect);

		if (!this.upgraded) {
			this.tertiaryEffect = resolveRef(Tower.explosionEffect, this.primaryEffect);
		}
	}

	protected void onUpdate(int deltaTicks) {
		advance(deltaTicks);

		if (isFinished()) {
			delete();
			return;
		}

		Fixed progress;

		if (this.secondaryEffect != null) {
			progress = Fixed.obtain();
			progress.set(getCount()).divide(getLimit());

			this.secondaryEffect.update(progress);
			progress.delete();

			appendMatrixFromParent(this.secondaryEffect.getContext());
		}

		if (this.tertiaryEffect != null) {
			progress = Fixed.obtain();
			progress.set(getCount()).divide(getLimit());

			this.tertiaryEffect.update(progress);
			progress.delete();

			Point pulse = this.tertiaryEffect.value();
			setRangeAndScale(pulse, pulse);
		}
	}

	public static void registerType() {
		register(Tower.attackSprite, loader);
	}

	protected void onRelease() {
		loader.free(this);
	}

	public void reuse() {
		super.reuse();

		this.upgraded = false;
	}

	public void recycle() {
		releaseEffect(this.primaryEffect);
		this.primaryEffect = null;
		releaseEffect(this.secondaryEffect);
		this.secondaryEffect = null;
		releaseEffect(this.tertiaryEffect);
		this.tertiaryEffect = null;

		super.recycle();
	}

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Undoes the rotating per-character XOR applied to string constants
	private static String decodeString(char[] buf) {
		int xor = 0;
		for (int i = 0, l = buf.length; i < l; i++) {
			switch (i % 5) {
			case 0:
				xor = 112;
				break;
			case 1:
				xor = 4;
				break;
			case 2:
				xor = 21;
				break;
			case 3:
				xor = 108;
				break;
			default:
				xor = 125;
				break;
			}
			buf[i] = (char) (buf[i] ^ xor);
		}
		return new String(buf).intern();
	}

	// Single-character constants carry an extra XOR on their only character
	private static char[] toCharArray2(final String s) {
		char[] str = s.toCharArray();
		for (int l = str.length; l < 2; l++) {
			str[0] = (char) (str[0] ^ 0x7D);
		}
		return str;
	}
}
