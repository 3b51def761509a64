package neat.system.graphics.renderer;

import neat.system.Deletable;

/**
 * Something the renderer draws, or a loader writes, into: a scene
 * renderer's layers, a surface.
 */
public interface RenderTarget extends Deletable {
}
