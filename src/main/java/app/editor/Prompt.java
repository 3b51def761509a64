package app.editor;

/**
 * The prompt screen of the UI scene (Scene2.showPrompt): a screen that asks
 * the player to choose and is accepted or declined (the item chooser is one).
 */
public abstract class Prompt extends Screen {
}
