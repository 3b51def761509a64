/*
 * Base for shapes that turn their settings into a Clip through toRegion.
 */
package app.resource;

import app.core.scene.Clip;
import neat.crypt.dump.Shadow;

public abstract class ClipShape extends Shadow {
    public static int instances;

    public abstract Clip toRegion();
}
