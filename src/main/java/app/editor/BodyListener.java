package app.editor;

/**
 * Receives the press lifecycle of the widgets it observes: a widget calls
 * attachTo when it is pressed, detachFrom when the press ends and unbind when
 * the widget is released.
 */
public interface BodyListener {

	public void attachTo(NativeWidget widget);

	public void detachFrom(NativeWidget widget);

	public void unbind(NativeWidget widget);
}
