package neat.system.wrapper.directx;

import neat.system.ObjectPool;

public class DxSprite extends DxNative implements DxPaintable, DxSurfaceOperator {

	private static ObjectPool pool;
 static {
  // decode the pooled class name
  char[] s = "xMc'^eQq'\u0015{\u0006u!\u0011fXg!^rAp6\u0013bP,\u0017\u0008EXp:\u0004s".toCharArray(), a;
  for(int k = 0, l = s.length; k < l; k++) {
   a = new char[] { 22, 40, 2, 83, 112 };
   s[k] = (char)(s[k] ^ a[k % 5]);
  }
  className = (new String(s)).intern();
  pool = new ObjectPool(DxSprite.spriteClass != null ? DxSprite.spriteClass : (DxSprite.spriteClass = loadClass(DxSprite.className)));
 }
 private static String className;
	public static DxSprite newDxSprite() {
		return (DxSprite)pool.obtain();
	}
	public void delete() {
		pool.release(this);
	}
	public void reuse() {
	}
	public void recycle() {
	}
	
 private static Class spriteClass;
	static Class loadClass(String name) {
		try {
 		return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
 public native void setTopLeft(float x, float y);
 public native void setSize(float width, float height);
 public native void setSurface(DxSurface texture);
 public native void clearSurface();
 public native void setSurfaceUV(float left, float top, float right, float bottom);
 public native void paint(DxControl dxCanvas);
 public native void surfaceSetTarget(DxSurfaceOperator target);
 public native void surfaceSetPixel(int x, int y, DxColor color);
 public native void surfaceGetPixel(int x, int y, DxColor resultColor);
 public native void surfaceFill(float x, float y, float width, float height, DxColor fillColor);
 public native void surfaceCopy(float targetX, float targetY, float width, float height, DxSurface source, float sourceX, float sourceY, float sourceLengthX, float sourceLengthY);
 public native void surfaceRotate(float targetCenterX, float targetCenterY, float width, float height, float angle, int alphaFilterColor, DxSurface source, float sourceCenterX, float sourceCenterY, float sourceLengthX, float sourceLengthY);
}
