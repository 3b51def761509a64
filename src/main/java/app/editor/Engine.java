package app.editor;

/**
 * A widget listener that is told when a check box is ticked or cleared.
 */
public interface Engine extends BodyListener {

	public void onSelectionChanged(CheckBox box, boolean selected);
}
