package neat.system.wrapper.directx;

/**
 * The window area the DirectX wrapper draws into; its paintables
 * (DxPaintable) draw themselves on it through the native library.
 */
public class DxControl extends DxNative {
}
