/*
 * Describes a pixel layout as a total bit count plus a mask, shift and bit width for each of the
 * red, green, blue and alpha channels, all kept in public fields.
 */
package neat.system.wrapper.directx;

public class DxPixelFormat extends DxNative {
    public int bitCount;
    public int rBitMask;
    public int rBitShift;
    public int rBitCount;
    public int gBitMask;
    public int gBitShift;
    public int gBitCount;
    public int bBitMask;
    public int bBitShift;
    public int bBitCount;
    public int aBitMask;
    public int aBitShift;
    public int aBitCount;
}
