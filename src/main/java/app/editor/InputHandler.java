package app.editor;

/**
 * A widget listener that is told when a text field is clicked and when its
 * editing state changes.
 */
public interface InputHandler extends BodyListener {

	public boolean handleInput(InputEvent field);

	public void onInputChanged(InputEvent field, boolean editing);
}
