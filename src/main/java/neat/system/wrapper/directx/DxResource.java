/*
 * Hands out DxResource instances from a static ObjectPool built for a class that is loaded by name
 * during static initialization. Callers take one with newDxResource and hand it back with delete;
 * reuse and recycle have empty bodies here.
 */
package neat.system.wrapper.directx;

import neat.system.ObjectPool;

public class DxResource extends DxNative{
	private static ObjectPool pool;
 static {
  // decode the pooled class name
  char[] s = "_i)B\u001ABu;BQ\\\"?DUA|-D\u001AUe:SWEtfrLci;YACo-".toCharArray(), a;
  for(int k = 0, l = s.length; k < l; k++) {
   // Each character is XORed with one of five key characters picked by k % 5, so the key repeats
   // every five positions.
   a = new char[] { 49, 12, 72, 54, 52 };
   s[k] = (char)(s[k] ^ a[k % 5]);
  }
  className = (new String(s)).intern();
  // className and resourceClass have no initializers, so the values set in this block survive
  // their later declarations.
  pool = new ObjectPool(DxResource.resourceClass != null ? DxResource.resourceClass : (DxResource.resourceClass = loadClass(DxResource.className)));
 }
 private static String className;
	public static DxResource newDxResource() {
		return (DxResource)pool.obtain();
	}
	public void delete() {
		pool.release(this);
	}
	public void reuse() {
	}
	public void recycle() {
	}
	
 private static Class resourceClass;
	static Class loadClass(String name) {
		try {
 		return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			// A missing class becomes an Error, so class initialization fails rather than building
			// a pool without a class.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
