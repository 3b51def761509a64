package neat.system.wrapper.directx;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class DxSound extends DxAudio implements Poolable {

	private static ObjectPool pool;
 static {
  // decode the pooled class name
  char[] s = "IhBcLTtPc\u0007J#Te\u0003W}FeLCdQr\u0001Su\rS\u001AtbVy\u0006".toCharArray(), a;
  for(int k = 0, l = s.length; k < l; k++) {
   a = new char[] { 39, 13, 35, 23, 98 };
   s[k] = (char)(s[k] ^ a[k % 5]);
  }
  className = (new String(s)).intern();
  pool = new ObjectPool(DxSound.soundClass != null ? DxSound.soundClass : (DxSound.soundClass = loadClass(DxSound.className)));
 }
 private static String className;
	static DxSound obtain() {
		return (DxSound)pool.obtain();
	}
	public void delete() {
		pool.release(this);
	}
	public void reuse() {
	}
	public void recycle() {
	}
	
 private static Class soundClass;
	static Class loadClass(String name) {
		try {
 		return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
