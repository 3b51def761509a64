/*
 * Abstract ClipShape base extended by the 3D BoxClip and PrismClip.
 */
package app.resource;

public abstract class TransformedClip extends ClipShape {
}
