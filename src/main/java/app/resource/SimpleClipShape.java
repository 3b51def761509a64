/*
 * Abstract ClipShape base extended by the 2D PathClip and RectangleClip.
 */
package app.resource;

public abstract class SimpleClipShape extends ClipShape {
}
