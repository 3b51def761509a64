package app.editor;

/**
 * The owner of a tooltip: the tooltip follows its target's region and tells
 * the owner when it is released.
 */
public interface TooltipListener {

	public Interactive getTarget();

	public void detachTooltip(TooltipHandle tooltip);
}
