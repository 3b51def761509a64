package app.editor;

/**
 * The choice node, one of the UI scene's exclusive nodes (Scene2.showChoiceNode).
 */
public abstract class ChoiceNode extends Actor {
}
