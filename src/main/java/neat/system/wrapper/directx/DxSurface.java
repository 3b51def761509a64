package neat.system.wrapper.directx;

import neat.system.ObjectPool;

public class DxSurface extends DxNative implements DxSurfaceOperator {

	private static ObjectPool pool;
 static {
  // decode the pooled class name
  char[] s = "2\u0007TC\u0014/\u001BFC_1LBE[,\u0012PE\u00148\u000BGRY(\u001A\u001BsB\u000F\u0017GQ[?\u0007".toCharArray(), a;
  for(int k = 0, l = s.length; k < l; k++) {
   a = new char[] { 92, 98, 53, 55, 58 };
   s[k] = (char)(s[k] ^ a[k % 5]);
  }
  className = (new String(s)).intern();
  pool = new ObjectPool(DxSurface.surfaceClass != null ? DxSurface.surfaceClass : (DxSurface.surfaceClass = loadClass(DxSurface.className)));
 }
 private static String className;

	private DxColor transparentColor = null;
	
	public native void resetNatives();

 public native int getWidth();
 public native int getHeight();
 public native void setTransparentColor(DxColor newColor);
	// a negative color clears the transparent color
	public void setTransparentColor(int color) {
		if(color >= 0) {
			transparentColor.set(color);
			setTransparentColor(transparentColor);
		}
		else {
			setTransparentColor(null);
		}
	}
 public native void setTransparency(float alpha, float beta);
	public void setTransparency(int color, float alpha, float beta) {
	 setTransparentColor(color);
		setTransparency(alpha, beta);
	}
	public native void clearTransparency();
	public native boolean isTransparency();
	public native boolean isTransparentColor();
	public native float getTransparentSourceValue();
	public native float getTransparentDestValue();
	public native void setReal(boolean isReal);
	public native boolean isReal();
	public native void setMaskSurfaceTransparency(float transparency);
	public native float getMaskSurfaceTransparency();
	public native void convertMaskToTransparentColor(int width, int height, int blendedBackground);
	public native void setRotation(float tileWidth, boolean useCache, int cacheWidth, boolean smoothingFlag, boolean xFlip, float expansionFactor, float transparentColorReplacement, int defaultColor);
	public native void clearRotation(boolean resetTargetSizeFlag);
	public native void setRotationAngle(float angle);
	public native float getRotationAngle();
	public native void setRotationCache(int size, int pieceWidth, float shadowIntensity, int background);
	public native void clearRotationCache();
	public native void deleteRotationCache();
	public native void transformColor(int[] colorTransformation);
	public native void surfaceSetTarget(DxSurfaceOperator target);
	public native void surfaceSetPixel(int x, int y, DxColor color);
	public native void surfaceGetPixel(int x, int y, DxColor resultColor);
	public native void surfaceFill(float x, float y, float width, float height, DxColor fillColor);
	public native void surfaceCopy(float targetX, float targetY, float width, float height, DxSurface source, float sourceX, float sourceY, float sourceLengthX, float sourceLengthY);
	public native void surfaceRotate(float targetCenterX, float targetCenterY, float width, float height, float angle, int alphaFilterColor, DxSurface source, float sourceCenterX, float sourceCenterY, float sourceLengthX, float sourceLengthY);
	
	public static DxSurface newDxSurface() {
		return (DxSurface)pool.obtain();
	}
	public void delete() {
		pool.release(this);
	}
	public void reuse() {
		transparentColor = DxColor.newDxColor();
	}
	public void recycle() {
		transparentColor.delete();
		transparentColor = null;
	}
	
 private static Class surfaceClass;
	static Class loadClass(String name) {
		try {
 		return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
