package app.editor;

/**
 * The exit node, one of the UI scene's exclusive nodes (Scene2.showExitNode).
 */
public abstract class ExitNode extends Actor {
}
