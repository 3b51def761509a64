package app.editor;

import app.effect2.Counter;
import app.effect2.Tile;

/**
 * The hint screen that the auto player drives: it points out tiles and
 * counters on the board and can be dismissed.
 */
public interface Observer {

	/**
	 * Called by the auto player to take down whatever the hint screen is pointing at.
	 */
	public void dismiss();

	public boolean isShowing();

	public boolean showTile(Tile tile, boolean activeOnly);

	public boolean showCounter(Counter counter);

	public void addTile(Tile tile);

	public void removeTile(Tile tile);
}
