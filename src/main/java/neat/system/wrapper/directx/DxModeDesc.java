package neat.system.wrapper.directx;

/**
 * A display mode, filled by the native library (DxSet.getModeDesc).
 */
public class DxModeDesc extends DxNative {
}
