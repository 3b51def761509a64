package app.editor;

/**
 * The menu node, one of the UI scene's exclusive nodes (Scene2.showMenuNode).
 */
public abstract class MenuNode extends Actor {
}
