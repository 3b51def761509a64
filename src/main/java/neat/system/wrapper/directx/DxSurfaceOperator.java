/*
 * Declares the drawing operations that DxSurface and DxSprite implement: choosing a target,
 * reading and writing single pixels, filling rectangles, and copying or rotating regions taken
 * from a DxSurface.
 */
package neat.system.wrapper.directx;

public interface DxSurfaceOperator {
	void surfaceSetTarget(DxSurfaceOperator dxSurfaceOperator);
 /**
  * Pixel calls take integer positions; the getter returns nothing and writes its result into the
  * DxColor that is passed in.
  */
 void surfaceSetPixel(int x, int y, DxColor color);
 void surfaceGetPixel(int x, int y, DxColor resultColor);
 void surfaceFill(float x, float y, float width, float height, DxColor fillColor);
 void surfaceCopy(float xTarget, float yTarget, float width, float height,
  DxSurface dxSource, float xSource, float ySource, float xSourceLength, float ySourceLength);
 void surfaceRotate(float xTarget, float yTarget, float width, float height, float angle, int alphaFilterColor,
  DxSurface dxSource, float xSource, float ySource, float xSourceLength, float ySourceLength);
}
