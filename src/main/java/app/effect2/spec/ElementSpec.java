package app.effect2.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * An edit of a layer of the board's scene (Board.applyNodeEdit): the layer's
 * name, the tags it is applied under, what it shows (a frame name, a frame,
 * or for a slot layer at slotIndex), its style (a mask flag) and its
 * transform, rotation and scale.
 */
public class ElementSpec extends Shadow {

	private static ObjectPool pool = new ObjectPool(ElementSpec.class);

	public ValueMap tags = null;
	public ByteSource layerId = null;
	public ByteSource frameName = null;
	public GeomHandle frame = null;
	public int slotIndex = -1;
	public ByteSource style = null;
	public VectorHandle transformSpec = null;
	public GeomHandle rotation = null;
	public GeomHandle scaleX = null;
	public GeomHandle scaleY = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Object[] held = { tags, layerId, frameName, frame, style, transformSpec, rotation, scaleX, scaleY };
		for (int i = 0; i < held.length; i++) {
			if (held[i] != null) {
				((neat.system.Deletable) held[i]).delete();
			}
		}
		tags = null;
		layerId = frameName = style = null;
		frame = rotation = scaleX = scaleY = null;
		transformSpec = null;
		slotIndex = -1;
		super.recycle();
	}
}
