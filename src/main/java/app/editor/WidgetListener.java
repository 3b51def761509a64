package app.editor;

import neat.geom.Point;

/**
 * A widget listener that is told when a slider's value changes.
 */
public interface WidgetListener extends BodyListener {

	public void onSliderChanged(DraggablePanel slider, Point value);
}
