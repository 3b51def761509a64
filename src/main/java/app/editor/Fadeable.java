package app.editor;

/**
 * A widget listener that is also told when the pointer enters or leaves the
 * widget.
 */
public interface Fadeable extends BodyListener {

	public void setFocused(NativeWidget widget, boolean focused);
}
