/*
 * A pooled scene node that plays a timed tower effect and then deletes itself. The upgraded flag
 * set in onSized picks the animation and the set of effects that onStop wires up. onUpdate then
 * advances the node's timer each tick, drives the optional barrel animation, and feeds the elapsed
 * fraction into the effects. Instances come from the static pool and go back to it through
 * onRelease; recycle drops every handle and effect before the base class recycles.
 */
package app.effect;

import app.pool2.Effect2;
import app.pool2.Handle;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;

public class CannonTower extends Node {
	/**
	 * Each key is decoded once during class initialisation; attackSprite is the key that
	 * registerType binds to the pool.
	 */
	public static final ByteSource attackSprite = ByteSource.of(decodeString(toCharArray3("Tn'p;Y")));
	public static final ByteSource attackSound = ByteSource.of(decodeString(toCharArray3("V{=\u007F7\\|&k:S")));
	public static final ByteSource reloadSound = ByteSource.of(decodeString(toCharArray3("Ej%q5S|&k:S")));
	public static final ByteSource rangeStat = ByteSource.of(decodeString(toCharArray3("En'y1D{(j")));

	public static final ByteSource idleAnim = ByteSource.of(decodeString(toCharArray3("^k%{5Yf$")));
	public static final ByteSource fireAnim = ByteSource.of(decodeString(toCharArray3("Qf;{5Yf$")));

	public static final ByteSource delayStat = ByteSource.of(decodeString(toCharArray3("Sj%\u007F-D{(j")));
	public static final ByteSource targetStat = ByteSource.of(decodeString(toCharArray3("Cn;y1C|=\u007F ")));
	public static final ByteSource shotSprite = ByteSource.of(decodeString(toCharArray3("Dg&j'G} j1")));
	public static final ByteSource splashSprite = ByteSource.of(decodeString(toCharArray3("D\u007F%\u007F'_|9l=Cj")));
	public static final ByteSource splashEffect = ByteSource.of(decodeString(toCharArray3("D\u007F%\u007F'_j/x1T{")));
	public static final ByteSource explosionEffect = ByteSource.of(decodeString(toCharArray3("Rw9r;Df&p1Qi,} ")));

	private static Class loadedClass;
	private static String className = decodeString(toCharArray3("V\u007F901Qi,} \u0019L(p:Xa\u001Dq#R}"));

	/**
	 * This must stay after className in the source, because static fields initialise in order;
	 * moved earlier, className would still be null when it is passed to Class.forName.
	 */
	private static ObjectPool loader = new ObjectPool(
			loadedClass != null ? loadedClass : (loadedClass = loadClass(className)));

	private Handle barrelAnim = null;
	private Effect2 primaryEffect = null;
	private Effect2 secondaryEffect = null;
	private Effect2 tertiaryEffect = null;

	/**
	 * Written in onSized, read in onStop, and cleared in reuse so a pooled instance does not keep
	 * it from its last use.
	 */
	private boolean upgraded;

	protected void onEnter() {
		group.preload(CannonTower.idleAnim);
		group.preload(CannonTower.fireAnim);
	}

	protected void onSized(int totalRange) {
		setBounds(attackSound, reloadSound);

		int turretRange = resolveInt(rangeStat, 0);

		// The guard avoids taking a remainder by zero. For example, totalRange 12 with turretRange
		// 4 gives 12 % 4 == 0, so the tower is upgraded; with turretRange 5 it is not.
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
		// Falls back to 1 when the stat is absent.
		int shotCooldown = resolveInt(CannonTower.delayStat, 1);

		if (!this.upgraded) {
			addAt0(CannonTower.idleAnim);
		} else {
			addAt0(CannonTower.fireAnim);
		}

		updateAllRange(getContext().layer(2), 0);

		// The barrel animation is optional; when it is found, it runs over exactly one cooldown,
		// starting from zero.
		this.barrelAnim = findHandle(CannonTower.targetStat);

		if (this.barrelAnim != null) {
			this.barrelAnim.setDuration(shotCooldown);
			this.barrelAnim.setTime(0);
		}

		setRange(shotCooldown, shotCooldown);

		this.primaryEffect = findRef(CannonTower.shotSprite);
		this.secondaryEffect = resolveRef(CannonTower.splashEffect, this.primaryEffect);

		// Only a non-upgraded tower gets the tertiary effect, so the scaling branch in onUpdate
		// never runs for an upgraded one.
		if (!this.upgraded) {
			this.tertiaryEffect = resolveRef(CannonTower.explosionEffect, this.primaryEffect);
		}
	}

	protected void onUpdate(int deltaTicks) {
		advance(deltaTicks);

		// Deleting and returning here keeps the effects from being updated once the timer is used
		// up.
		if (isFinished()) {
			delete();
			return;
		}

		Fixed progress;

		if (this.barrelAnim != null) {
			this.barrelAnim.advance(deltaTicks);
			appendMatrixFromParent(this.barrelAnim.value());
		}

		if (this.secondaryEffect != null) {
			progress = Fixed.obtain();
			// The elapsed fraction is count over limit; for example, 3 of 12 gives 0.25. The
			// temporary Fixed is deleted straight after use.
			progress.set(getCount()).divide(getLimit());

			this.secondaryEffect.update(progress);
			progress.delete();

			// The secondary effect's context is applied to the matrix after the barrel animation's
			// value.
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
		register(CannonTower.attackSprite, loader);
	}

	protected void onRelease() {
		loader.free(this);
	}

	public void reuse() {
		super.reuse();

		this.upgraded = false;
	}

	/**
	 * Fields are nulled after release so a reused instance cannot hold stale references.
	 */
	public void recycle() {
		releaseHandle(this.barrelAnim);
		this.barrelAnim = null;
		releaseEffect(this.primaryEffect);
		this.primaryEffect = null;
		releaseEffect(this.secondaryEffect);
		this.secondaryEffect = null;
		releaseEffect(this.tertiaryEffect);
		this.tertiaryEffect = null;

		super.recycle();
	}

	/**
	 * Turns the checked exception into an error, so a missing class makes class initialisation
	 * fail.
	 */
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
				xor = 55;
				break;
			case 1:
				xor = 15;
				break;
			case 2:
				xor = 73;
				break;
			case 3:
				xor = 30;
				break;
			default:
				xor = 84;
				break;
			}
			buf[i] = (char) (buf[i] ^ xor);
		}
		return new String(buf).intern();
	}

	// Single-character constants carry an extra XOR on their only character
	private static char[] toCharArray3(final String s) {
		char[] str = s.toCharArray();
		// The body runs only for a one-character array; an empty string makes str[0] throw.
		for (int l = str.length; l < 2; l++) {
			str[0] = (char) (str[0] ^ 0x54);
		}
		return str;
	}
}
