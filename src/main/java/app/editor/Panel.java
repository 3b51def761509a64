package app.editor;

/**
 * The panel actor of the UI scene (Scene2.activateSecondary).
 */
public abstract class Panel extends Actor {
}
