package app.editor;

/**
 * The info node, one of the UI scene's exclusive nodes (Scene2.showInfoNode).
 */
public abstract class InfoNode extends Actor {
}
