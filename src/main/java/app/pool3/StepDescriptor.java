package app.pool3;

import neat.system.ObjectPool;

import neat.crypt.dump.Handle;
import neat.dump.core.Command;

public class StepDescriptor extends Command {

	private static Class poolClass;

	private static ObjectPool pool;

	public void release() {
		pool.release(this);
	}

	public static Command newShadow() {
		return (Command) pool.obtain();
	}

	public static StepDescriptor obtain() {
		return (StepDescriptor) pool.obtain();
	}

	public void reuse() {
		super.reuse();
		this.offset = 0 ;
		this.scale = 500 ;
		this.speed = 500 ;
		this.delay = 0 ;
		this.index = 0 ;
		this.weight = 0 ;
		this.bound = 0 ;
	}

	public void recycle() {
		if (first != null) {
			first.delete();
			first = null;
		}

		if (second != null) {
			second.delete();
			second = null;
		}

		if (config != null) {
			config.delete();
			config = null;
		}

		if (limit != null) {
			limit.delete();
			limit = null;
		}
		super.recycle();
	}


	public Handle first = null;
	public Handle second = null;
	public int offset;
	public int scale;
	public int speed;
	public int delay;
	public int index;
	public Handle config = null;
	public int weight;
	public Handle limit = null;
	public int bound;

	private static String poolClassName;

	// decodes the pooled class name, then creates the pool
	static {
		char[] chars = "6\u0013@M\u00098\u000C\\PW\u0004\u0017U\u0013=2\u0010S\u0011\u0010'\u0017_\u0011".toCharArray();
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (54+33);
					break;
				case ((1)): 
					chars[i] ^= (82+17);
					break;
				case ((2)): 
					chars[i] ^= (53-5);
					break;
				case ((3)): 
					chars[i] ^= (82+17);
					break;
				default: 
					chars[i] ^= (117+4);
					break;
			}
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool( poolClass != null ? poolClass : (poolClass = loadClass(poolClassName) ) );
	}

	static Class loadClass(String poolClassName) {
		try {
		return Class.forName(poolClassName);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
