package neat.system.wrapper.directx;

/**
 * Base of the DirectX wrapper's classes, whose native methods live in the
 * wrapper's own library. The library is loaded once, when the first wrapper
 * class is used; where it is missing, as in this build, available stays false
 * and the wrapper's callers keep away from its native methods.
 */
public abstract class DxNative {

	/** the name of the wrapper's native library */
	public static final String LIBRARY = "neatdx";

	/** true if the native library was loaded */
	public static final boolean available = loadLibrary();

	/**
	 * Any Throwable is caught, not just UnsatisfiedLinkError, so a failed load leaves available
	 * false instead of failing the class's initialisation.
	 */
	private static boolean loadLibrary() {
		try {
			System.loadLibrary(LIBRARY);
			return true;
		} catch (Throwable missing) {
			return false;
		}
	}
}
