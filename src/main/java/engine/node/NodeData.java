package engine.node;

import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;

/**
 * The record of a node or an animation in a node document: where the node
 * stands (x, y, depth), its size and colour (0 to 255; the blank
 * placeholder for missing art), and its kind: 0 a plain node, 1 a node
 * that fades, 2 a node that shows animations.
 */
public class NodeData extends Shadow {

	public static final int PLAIN = 0;
	public static final int FADE = 1;
	public static final int ANIMATED = 2;

	private static ObjectPool pool = new ObjectPool(NodeData.class);

	public int type;
	public int x;
	public int y;
	public int depth;
	public int width;
	public int height;
	public int red;
	public int green;
	public int blue;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/** @return the colour as the renderer takes it, opaque */
	public int argb() {
		return 0xFF000000 | (red & 255) << 16 | (green & 255) << 8 | (blue & 255);
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		type = PLAIN;
		x = y = depth = 0;
		width = height = 1;
		red = green = blue = 255;
	}
}
