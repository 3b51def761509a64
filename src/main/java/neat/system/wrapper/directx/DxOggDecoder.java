package neat.system.wrapper.directx;

import neat.system.ObjectPool;

/**
 * The DirectX wrapper's Ogg decoder: it decodes Ogg data into a resource of
 * a surface. The decoding is done by the native library; without it load()
 * refuses the data and no native method is called.
 */
public class DxOggDecoder extends DxNative {

	private static ObjectPool pool = new ObjectPool(DxOggDecoder.class);

	public static DxOggDecoder newDxOggDecoder() {
		return (DxOggDecoder) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	/**
	 * Opens Ogg data for decoding.
	 *
	 * @return false if the data can't be decoded here (always so without the native library)
	 */
	public boolean load(byte[] data, int length) {
		// && short-circuits, so without the library open() is never called and no
		// UnsatisfiedLinkError is thrown.
		return available && open(data, length);
	}

	/**
	 * It is private, so every open goes through load's check of available.
	 */
	private native boolean open(byte[] data, int length);

	/** @return the size of the stream headers, where the decoding starts */
	public native int getHeaderSize();

	/**
	 * Decodes the next part of the data into the resource.
	 *
	 * @return the bytes read, 0 at the end of the data, negative on an error
	 */
	public native int decode2(DxResource resource, int offset, int count);

	/** Writes the decoded image's header into the resource. @return true if it is whole */
	public native boolean getHeader2(DxResource resource);

	/**
	 * This is a native method. Without the library it throws UnsatisfiedLinkError, so call it only
	 * after load returned true.
	 */
	public native void close();
}
