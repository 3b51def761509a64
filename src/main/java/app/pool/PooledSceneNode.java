/*
 * Base for pooled scene nodes: holds shared geometry handles, two edge lists and a size, all torn
 * down in recycle before PooledRenderable's recycle runs.
 */
package app.pool;

import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;

public abstract class PooledSceneNode extends PooledRenderable {

	public Handle vertexBuffer = null;

	public Handle indexBuffer = null;

	public Handle colorBuffer = null;

	public DumpList edgeA = null;

	public Handle uvBuffer = null;

	public DumpList edgeB = null;

	public Handle normalBuffer = null;

	public int width;

	public int height;
	
/**
 * Runs the parent's reset first, then zeroes the size so a reused node starts at 0 by 0.
 */
public void reuse() {
	super.reuse();
	width = 0;
	height = 0;
}
						
public void recycle() {
	if (vertexBuffer != null) {
		vertexBuffer.delete();
		vertexBuffer = null;
	}
	if (indexBuffer != null) {
		indexBuffer.delete();
		indexBuffer = null;
	}
	if (colorBuffer != null) {
		colorBuffer.delete();
		colorBuffer = null;
	}
	if (edgeA != null) {
		edgeA.delete();
		edgeA = null;
	}
	if (uvBuffer != null) {
		uvBuffer.delete();
		uvBuffer = null;
	}
	if (edgeB != null) {
		edgeB.delete();
		edgeB = null;
	}
	if (normalBuffer != null) {
		normalBuffer.delete();
		normalBuffer = null;
	}
	
	super.recycle();
}

	
}
