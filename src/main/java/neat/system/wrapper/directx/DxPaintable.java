/*
 * Lets an object draw itself onto a DxControl passed in by the caller.
 */
package neat.system.wrapper.directx;

public interface DxPaintable {
	void paint(DxControl dxCanvas);
}
