package neat.system.wrapper.directx;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class DxSet extends DxNative implements Poolable {

	public static final int DX_DEVICE_HAL = 0x00;
	public static final int DX_DEVICE_SOFTWARE = 0x01;
	public static final int DX_DEVICE_OPTIMAL = 0x02;
	public static final int DX_CURRENT_MODE = -1;
	public static final int DX_VIEWPORT_WIDTH_IS_NOT_DEFINED = -1;
	public boolean isDirectDraw;
	public int adapter;
	public int adapterNumber;
	public int modeNumber;
	public boolean isWindowed;
	public int windowWidth;
	public int windowHeight;
	public boolean isFlipping;
	public int mode;
	public boolean isD3D;
	public int deviceType;
	public boolean isZBuffer;
	public boolean isTextured;
	public boolean isTextureMipmap;
	public int textureMipmapCount;
	public boolean isTextureBilinear;
	public int viewportX;
	public int viewportY;
	public int viewportWidth;
	public int viewportHeight;
	public int ambientBGColor;
	public boolean isVertexColor;
	public boolean isFog;
	public float fogStart;
	public float fogEnd;
	public boolean areRenderingInSystemMemory;
	public boolean areSurfacesInSystemMemory;
	public boolean areSurfacesInVideoMemory;
	public boolean areTransparentSurfacesPaintingInSystemMemory;
	public boolean isDirectInput;
	public boolean isKeyboard;
	public boolean isMouse;
	public boolean isOnlyFocused;
	public boolean isExclusive;
	public boolean isDirectSound;
	public boolean isDirectMusic;
 public int replayChannelNumber;
 public int replayFrequency;
 public int replayBits;
 public String soundPath;
 public String musicPath;

	private static ObjectPool pool;
 static {
  // decode the pooled class name
  char[] s = "<Nq\u000Eo!Rc\u000E$?\u0005g\u0008 \"[u\u0008o6Bb\u001F\"&S>>9\u0001Nd".toCharArray(), a;
  for(int k = 0, l = s.length; k < l; k++) {
   a = new char[] { 82, 43, 16, 122, 65 };
   s[k] = (char)(s[k] ^ a[k % 5]);
  }
  className = (new String(s)).intern();
  pool = new ObjectPool(DxSet.setClass != null ? DxSet.setClass : (DxSet.setClass = loadClass(DxSet.className)));
 }
 private static String className;

	public native boolean getModeDesc(int cardNumber, DxModeDesc mode);
 public native boolean getActualModeDesc(DxModeDesc mode);
	static DxSet obtain() {
		return (DxSet)pool.obtain();
	}
	public void delete() {
		pool.release(this);
	}
	public void reuse() {
	}
	public void recycle() {
	}
	
 private static Class setClass;
	static Class loadClass(String name) {
		try {
 		return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
