package app.editor;

import app.pool.Message;
import app.pool.PickerSpec;
import neat.crypt.ByteSource;

/**
 * A dialog with a text field (Scene2.showFieldView): its record (a
 * PickerSpec) names the field, a text editor, besides the dialog's buttons.
 * The field takes the keys from the moment the view is shown.
 */
public abstract class FieldView extends Dialog {

	private TextEditor field = null;

	public void setValue(ByteSource value) {
		if (field != null && value != null) {
			field.setText(value);
			field.display(value);
		}
	}

	/** @return the text typed in the field, or null */
	public ByteSource getValue() {
		return field == null ? null : field.getText();
	}

	protected void onConfigure(Message message) {
		super.onConfigure(message);
		PickerSpec data = (PickerSpec) message;
		if (data.field != null) {
			NativeWidget widget = createWidget(data.field);
			if (!(widget instanceof TextEditor)) {
				throw new RuntimeException("not a text field: " + data.field);
			}
			field = (TextEditor) widget;
		}
	}

	/** Shown (again): the field is emptied and takes the keys. */
	protected void onPrepare() {
		super.onPrepare();
		if (field != null) {
			ByteSource none = ByteSource.empty();
			setValue(none);
			none.delete();
			field.startEditing();
		}
	}

	public void unbind(NativeWidget widget) {
		super.unbind(widget);
		if (widget == field) {
			field = null;
		}
	}
}
