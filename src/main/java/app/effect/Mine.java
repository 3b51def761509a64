package app.effect;

import app.pool2.Builder;
import app.pool2.Context;
import app.pool2.EmitterState;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.system.ObjectPool;

public class Mine extends Node {

	public static final ByteSource attackSprite = ByteSource.of(decodeString(toCharArray4("gL@\u0018")));
	public static final ByteSource triggerSound = ByteSource.of(decodeString(toCharArray4("~WG\u001AAoW]\u0012SdA")));
	public static final ByteSource armSound = ByteSource.of(decodeString(toCharArray4("kWC\u000EI\u007FKJ")));
	public static final ByteSource blastEffect = ByteSource.of(decodeString(toCharArray4("hIO\u000ERoCH\u0018E~")));

	public static final ByteSource cooldownStat = ByteSource.of(decodeString(toCharArray4("iJA\u0011BeR@\u000ERkQ")));

	public static final ByteSource pickupSprite = ByteSource.of(decodeString(toCharArray4("zLM\u0016SzV^\u000FO~@")));

	private static Class loadedClass;
	private static String className = decodeString(toCharArray4("kU^SClCK\u001ER$hG\u0013C"));

	private static ObjectPool loader = new ObjectPool(
			loadedClass != null ? loadedClass : (loadedClass = loadClass(className)));

	private ByteSource effectHandle = null;
	private int cooldown;

	protected void onEnter() {
		group.setSize(1, 1);
		group.setVisible(true);
		group.setActive(true);
	}

	protected void onSized(int totalRange) {
	}

	protected boolean canUpdate() {
		return true;
	}

	protected void onStart() {
	}

	protected void onStop() {
		appendParentMatrix();
		setVectorOneFromFrame();

		addAt(0, triggerSound);
		addAt(1, armSound);

		ByteSource sourceName = resolveSize(blastEffect, null);

		if (sourceName != null) {
			Builder builder = getContext().builder(sourceName);
			if (builder != null) {
				builder.setMode(Context.defaultMode());

				EmitterState state = builder.build();
				state.setMatrix(getMatrix());
				state.start();

				this.effectHandle = state.handle().key();
			}
		}

		this.cooldown = 0;
	}

	protected void onUpdate(int deltaTicks) {
		// a negative cooldown means the mine has stopped firing
		if (this.cooldown < 0) {
			return;
		}

		this.cooldown -= deltaTicks;

		if (this.cooldown <= 0) {
			int delay = resolveInt(cooldownStat, -1);

			if (delay <= 0) {
				this.cooldown = -1;
				return;
			}

			this.cooldown += delay;

			if (this.cooldown < 0) {
				this.cooldown = 0;
			}

			Fixed angle = Fixed.fromInt(1);
			Point sourceName = resolveValue(pickupSprite, null);

			if (sourceName != null) {
				angle.apply(sourceName);
			}

			emitAt(1, angle.toFloat(), -1.0F);
			angle.delete();
		}
	}

	public static void registerType() {
		register(attackSprite, loader);
	}

	protected void onRelease() {
		loader.free(this);
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		if (this.effectHandle != null) {
			EmitterState state = getContext().findEmitter(this.effectHandle);
			if (state != null) {
				state.delete();
			}

			this.effectHandle.delete();
			this.effectHandle = null;
		}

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
				xor = 10;
				break;
			case 1:
				xor = 37;
				break;
			case 2:
				xor = 46;
				break;
			case 3:
				xor = 125;
				break;
			default:
				xor = 38;
				break;
			}
			buf[i] = (char) (buf[i] ^ xor);
		}
		return new String(buf).intern();
	}

	// Single-character constants carry an extra XOR on their only character
	private static char[] toCharArray4(final String s) {
		char[] str = s.toCharArray();
		for (int l = str.length; l < 2; l++) {
			str[0] = (char) (str[0] ^ 0x26);
		}
		return str;
	}
}
