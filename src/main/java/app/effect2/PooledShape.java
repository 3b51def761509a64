package app.effect2;

import app.graphics.IndexedState;
import app.graphics.State;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;

public class PooledShape extends TimedEffect2 {
	private static String[] strings = new String[] { decode("pA[H-p\u000EF\u0006({VJ\u000ClmZN\u001C)$\u000E"), decode("\u007F^_F)xHJ\u000B8,\u0000\u007F\u0007#rKK;$\u007F^J") };
	private static Class poolClass;
	private static ObjectPool pool;

	public static PooledShape obtain() {
		return (PooledShape) pool.obtain();
	}

	private int index;
	private ByteSource partHandle0 = null;

	protected void configure(final State state) {
		super.configure(state);
		if (!(state instanceof IndexedState)) throw new RuntimeException(
			strings[0] + state);
		this.index = ((IndexedState) state).index;
	}

	protected void onActiveChanged(final boolean show) {
		this.startTask(show);
	}

	protected void onVisibilityChanged(final boolean visible) {
		if (visible) {
			this.host.setMainIndex(this.index);
			this.host.pauseRecycling(true, true);
		}
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		this.index = 0;
	}

	public void recycle() {
		super.recycle();
	}
	static {
		poolClass = poolClass != null ? poolClass
				: (poolClass = loadClass(strings[1]));
		pool = new ObjectPool(poolClass);
	}

	static Class loadClass(String className) {
		Class aClass;
		try {
			aClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return aClass;
	}

	// Reverses the XOR mask applied to the stored string literals.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 30;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
