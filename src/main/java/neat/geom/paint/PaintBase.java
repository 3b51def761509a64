package neat.geom.paint;

/**
 * The offset a layer's image is drawn with (see Paint).
 */
public abstract class PaintBase extends Paint {
}
