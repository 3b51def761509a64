package app.effect2;

/**
 * An operation a widget (BaseEffect) runs once it is set up or when it is
 * taken off the widget's queue (a tile overlay waiting on its task).
 */
public interface PendingOp {

	void apply(BaseEffect effect);
}
