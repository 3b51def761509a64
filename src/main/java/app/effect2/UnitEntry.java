package app.effect2;

/** An entry of the board's units, known by its id (see Board.indexOfUnit). */
public interface UnitEntry {

	public int getId();
}
