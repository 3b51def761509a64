package neat.system;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;

import neat.crypt.ObjectList;

/**
 * Keeps the instances of one class for reuse. obtain() hands out a free
 * instance, or a new one, and calls its reuse(); release() calls recycle()
 * and keeps the instance for the next obtain(). Every pool is listed in the
 * registry, and knows which of its instances are out, for the memory and
 * leak reports.
 */
public class ObjectPool {

	private static final ArrayList<ObjectPool> pools = new ArrayList<ObjectPool>();
	private static ObjectList registryList = null;
	private static int active = 0;

	private final Class type;
	private final Constructor maker;
	/** the instances out of the pool, and where each stands in that list */
	private Object[] out = new Object[8];
	private int outCount = 0;
	private final IdentityHashMap<Object, Integer> outIndex = new IdentityHashMap<Object, Integer>();
	private Object[] free = new Object[8];
	private int freeCount = 0;

	public ObjectPool(Class type) {
		this.type = type;
		try {
			maker = type.getDeclaredConstructor();
			maker.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
		synchronized (pools) {
			pools.add(this);
		}
	}

	public synchronized Object obtain() {
		Object o;
		if (freeCount > 0) {
			// Free instances are handed out last released, first out.
			o = free[--freeCount];
			free[freeCount] = null;
		} else {
			try {
				o = maker.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(type.getName(), e);
			}
		}
		// Both arrays double when full: 8, 16, 32 and so on.
		if (outCount == out.length) {
			out = Arrays.copyOf(out, outCount * 2);
		}
		outIndex.put(o, Integer.valueOf(outCount));
		out[outCount++] = o;
		// The shared count uses the registry lock, taken inside this pool's lock; releaseFree()
		// takes the two one after the other, never nested.
		count(1);
		if (o instanceof Poolable) {
			((Poolable) o).reuse();
		}
		return o;
	}

	public Object acquire() {
		return obtain();
	}

	public Object take() {
		return obtain();
	}

	public Object allocate() {
		return obtain();
	}

	public synchronized void release(Object o) {
		// An instance that is not out of this pool is still recycled and kept; each instance is to
		// be released once per obtain().
		if (o instanceof Poolable) {
			((Poolable) o).recycle();
		}
		Integer index = outIndex.remove(o);
		if (index != null) {
			Object last = out[--outCount];
			out[outCount] = null;
			if (last != o) {
				out[index.intValue()] = last;
				outIndex.put(last, index);
			}
			count(-1);
		}
		if (freeCount == free.length) {
			free = Arrays.copyOf(free, freeCount * 2);
		}
		free[freeCount++] = o;
	}

	public void free(Object o) {
		release(o);
	}

	public void give(Object o) {
		release(o);
	}

	public void put(Object o) {
		release(o);
	}

	private static void count(int change) {
		synchronized (pools) {
			active += change;
		}
	}

	/** @return the name of the pooled class */
	public String name() {
		return type.getName();
	}

	/** @return how many instances are out of the pool */
	public synchronized int count() {
		return outCount;
	}

	/** @return a label for instance i of those out of the pool */
	public synchronized String labelAt(int i) {
		return '@' + Integer.toHexString(System.identityHashCode(out[i]));
	}

	/** @return instance i of those out of the pool */
	public synchronized Object objectAt(int i) {
		return out[i];
	}

	/** @return all pools, in the order they were made */
	public static ObjectList registry() {
		synchronized (pools) {
			if (registryList == null) {
				registryList = ObjectList.obtain();
			}
			// The same list is returned each time, cleared and refilled, so an earlier result
			// changes with the next call.
			registryList.clear();
			for (int i = 0; i < pools.size(); i++) {
				registryList.add(pools.get(i));
			}
			return registryList;
		}
	}

	/** Lets go of the free instances of every pool; those out of their pools stay counted. */
	public static void releaseFree() {
		ObjectPool[] all;
		synchronized (pools) {
			all = pools.toArray(new ObjectPool[pools.size()]);
		}
		for (int i = 0; i < all.length; i++) {
			ObjectPool p = all[i];
			synchronized (p) {
				// The slots are nulled so the dropped instances can be collected.
				Arrays.fill(p.free, 0, p.freeCount, null);
				p.freeCount = 0;
			}
		}
	}

	/** @return how many pooled instances are out of their pools */
	public static int activeCount() {
		synchronized (pools) {
			return active;
		}
	}

	public static int currentCount() {
		return activeCount();
	}

	public static byte[] createBytes(int size) {
		return ArrayAllocator.newByteArray(size);
	}

	public static long bytesInUse() {
		return ArrayAllocator.bytesInUse();
	}

	public static long bytesFree() {
		return ArrayAllocator.bytesFree();
	}
}
