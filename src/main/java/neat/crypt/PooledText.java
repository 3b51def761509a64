package neat.crypt;

import neat.system.ObjectPool;

public class PooledText extends ReportBuilder {

	private static ObjectPool pool = null;
	private static Class cachedClass = null;
	private static String className = null;

	static {
		char[] t = ";\u001B3YK6\u000C+]\u0011{.=B\u00090\u001A\u0006H\u001D!".toCharArray();
		// xor every character, key picked by position
		for (int t2 = 0; t2 < t.length; t2++) {
			int t7;
			switch(t2%5){ 
			case 0: t7=0x55; break; 
			case 1: t7=0x7e; break; 
			case 2: t7=0x52; break; 
			case 3: t7=0x2d; break; 
			default: t7=0x65; break; 
			} 
			t[t2] = (char)(t[t2] ^ t7);
		}
		className = new String(t).intern();
		pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)));
	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Acquire string builder.
	 * 
	 * @return builder to use and return to the pool
	 */
	public static PooledText acquire() {
		PooledText builder = (PooledText)pool.acquire();
		builder.reset();
		return builder;
	}
	
	/**
	 * Acquire initialized string builder.
	 * 
	 * @param initial -- initial string to store
	 * @return builder to use and return to the pool
	 */
	public static PooledText acquireWith(String initial) {
		PooledText builder = (PooledText)pool.acquire();
		builder.append(initial);
		return builder;
	}

	@Override
	public void delete() {
		pool.release(this);
	}
}
