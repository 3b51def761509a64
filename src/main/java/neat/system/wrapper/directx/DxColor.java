package neat.system.wrapper.directx;

import neat.system.ObjectPool;

/**
 * A colour handed to the DirectX wrapper's drawing methods.
 */
public class DxColor extends DxNative {

	private static ObjectPool pool = new ObjectPool(DxColor.class);

	/** the colour, 0xAARRGGBB */
	public int color;

	public static DxColor newDxColor() {
		return (DxColor) pool.obtain();
	}

	/**
	 * The value is stored as is. For example, 0x80FF0000 is red at about half alpha, since 0x80 is
	 * 128 of 255.
	 */
	public void set(int color) {
		this.color = color;
	}

	public void delete() {
		pool.release(this);
	}
}
