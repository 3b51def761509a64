package app.effect2;

import app.scene.shape.Bounds;
import neat.crypt.ObjectList;

/**
 * Finds the place on the field a hint points at (AutoPlayController): an
 * empty tile a new kind can go to, or a tile the player can move now.
 */
public class Placer {

	private static final char EMPTY = '.';

	private final Clock field;

	public Placer(Clock field) {
		this.field = field;
	}

	/** Sets area to an empty unlocked tile. @return false if there is none */
	public boolean placeSpawn(Bounds area) {
		return place(area, EMPTY, false);
	}

	/** Sets area to an unlocked tile that holds a kind. @return false if there is none */
	public boolean placeIdle(Bounds area) {
		return place(area, (char) 0, true);
	}

	private boolean place(Bounds area, char symbol, boolean occupied) {
		ObjectList tiles = field.querySnapshot(-1, symbol, 1, true, occupied, true);
		boolean found = !tiles.isEmpty();
		if (found) {
			area.set(((Tile) tiles.get(0)).layout);
		}
		tiles.delete();
		return found;
	}
}
