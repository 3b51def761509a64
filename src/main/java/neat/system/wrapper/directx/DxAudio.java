package neat.system.wrapper.directx;

/**
 * Base of the DirectX wrapper's sound classes (DirectSound and DirectMusic
 * buffers, filled by the wrapper's native library).
 */
public abstract class DxAudio extends DxNative {
}
