package app.effect2;

import app.graphics.Movement;
import app.graphics.PathItem;
import app.graphics.Scene;
import app.graphics.State;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.IntList;
import neat.crypt.ObjectArray;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.input.PooledMouseEventC;

/**
 * The board's active edit: the field of tiles the player plays a turn at a
 * time. The field is made of rows (PathItem); each tile holds a kind (a
 * symbol 'a'.. with its kind index, '.' for none). A move swaps two tiles
 * of a row or a column at most the move rule's reach apart (pressed one
 * after the other, or pressed and released); it stands only if it makes a
 * run of at least the least run of one kind along a row or a column. The
 * runs are the move's results; after the delay their tiles are cleared and
 * filled again with kinds of the mode drawn at random, and new runs are
 * results again. Before each move the field is kept as a snapshot (its
 * selection text: the symbols of the tiles in order). The level may name
 * an overlay record for a kind (its "overlays" list: kind -> State record):
 * each tile of that kind shows the overlay, which the run of the tile sets
 * off; and a bingo record ("bingo"): the tiles that fill cleared cells are
 * placed on its 5x5 board, whose finished lines flash.
 */
public class Clock implements Poolable {

	private static ObjectPool pool = new ObjectPool(Clock.class);

	/** the states: not running, waiting for a move, clearing the results of one */
	public static final int STATE_IDLE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_RESOLVING = 2;

	private static final char NONE = '.';
	private static final ByteSource OVERLAYS = ByteSource.of("overlays");
	private static final ByteSource BINGO = ByteSource.of("bingo");

	private Board board = null;
	private int originX;
	private int originY;
	private ObjectList tiles = null;
	/** per tile: its row and place in the row, and the layer it is drawn with */
	private IntList rows = null;
	private IntList columns = null;
	private ObjectArray layers = null;
	private ObjectList results = null;
	private ObjectList snapshots = null;
	private HitResult lastResult = null;
	private int delay;
	private int leastRun = 3;
	private ByteSource kinds = null;
	private int spacing;
	private int reach = 1;
	private int state;
	private boolean active;
	private int holds;
	private int remaining;
	private int turn;
	private Tile selected = null;
	private IntList hits = null;
	/** the level's overlay record of each kind */
	private DumpList overlays = null;
	private BingoBoard bingo = null;
	/** the tiles that hold a kind (iterator) */
	private ObjectList standing = null;

	public static Clock create(Board board) {
		Clock clock = (Clock) pool.obtain();
		clock.board = board;
		clock.bingo = BingoBoard.obtain(clock);
		return clock;
	}

	/** Takes the field's origin from the scene rule. */
	public void loadScene(Scene rule) {
		originX = rule.originX;
		originY = rule.originY;
	}

	/** Adds a row of empty tiles. */
	public void addPath(PathItem path) {
		// The next row number follows the last tile's row. A path with a count of 0 adds no tile,
		// so the next path gets the same row number.
		int row = rows.size() == 0 ? 0 : rows.get(rows.size() - 1) + 1;
		for (int i = 0; i < path.count; i++) {
			Tile tile = Tile.obtain();
			int x = originX + path.x + i * path.dx;
			int y = originY + path.y + i * path.dy;
			tile.keyList.setInts(x, y, 0);
			tile.layout.setCentered(x, y, path.size, path.size);
			tile.dirty = true;
			tile.symbol = NONE;
			tile.slotA = 2 * row;
			tile.slotB = 2 * i;
			tiles.add(tile);
			rows.add(row);
			columns.add(i);
			SceneView scene = board.getEngine();
			// Layers stay parallel to tiles, one entry per tile. The entry is null when the path
			// has no item or the board has no engine.
			LayerBase layer = path.item == null || scene == null ? null : scene.createLayer(path.item);
			if (layer != null) {
				layer.setPosition(tile.keyList);
			}
			layers.add(layer);
		}
	}

	/**
	 * @param delay seconds the results stand before they clear
	 * @param count the least run that is a result (3 if not above 1)
	 * @param mode the symbols of the kinds that fill the field
	 * @param spacing seconds between two refills of a cascade
	 */
	public void configure(float delay, int count, ByteSource mode, float spacing) {
		// Seconds become milliseconds, so 0.25 gives 250.
		this.delay = Math.round(delay * 1000.0f);
		// A count of 1 or less falls back to 3, so 0 gives 3 and 4 stays 4.
		leastRun = count > 1 ? count : 3;
		if (kinds != null) {
			kinds.delete();
		}
		// The old kinds are deleted first. A null mode means the three kinds "abc".
		kinds = mode == null ? ByteSource.of("abc") : mode.copy();
		this.spacing = Math.round(spacing * 1000.0f);
		ResultState level = board.getResultState();
		overlays = (DumpList) level.getValue(OVERLAYS);
		bingo.load((Handle) level.getValue(BINGO));
	}

	/** Starts the turns with the move rule; a selection text sets the field, else it is filled at random (with no run). */
	public void begin(Movement movement, ByteSource selection) {
		if (movement != null) {
			// A reach below 1 is raised to 1, so a neighbouring tile can always be reached.
			reach = Math.max(1, movement.reach);
		}
		if (selection == null || !hasSelection(selection)) {
			// Refills the whole field until no run stands. Each pass redraws every tile, not only
			// the tiles in a run.
			do {
				for (int i = 0; i < tiles.size(); i++) {
					fill(i);
				}
			} while (wouldRun()); // a new field starts with no run standing
		}
		state = STATE_READY;
	}

	/** Starts again in state with the move rule (null keeps it) and the field of the selection text. */
	public void restart(int state, Movement movement, ByteSource selection) {
		clearResults();
		snapshots.destroyAll();
		for (int i = 0; i < tiles.size(); i++) {
			tile(i).mark = 0;
		}
		turn = 0;
		begin(movement, selection);
		// begin leaves the state READY, so the requested state is set after it.
		this.state = state;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isRunning() {
		return active;
	}

	public Board getBoard() {
		return board;
	}

	public int getState() {
		return state;
	}

	// the field

	private Tile tile(int i) {
		return (Tile) tiles.get(i);
	}

	private void setKind(int i, char symbol) {
		Tile tile = tile(i);
		tile.symbol = symbol;
		if (symbol == NONE) {
			tile.state.clear();
		} else {
			// The kind index is the symbol's distance from 'a', so 'c' gives 2.
			tile.state.set(symbol - 'a', symbol);
		}
		LayerBase layer = (LayerBase) layers.get(i);
		// Only an animated layer picks its frame by symbol. An empty tile's layer is disabled
		// instead.
		if (layer instanceof AnimatedSprite && symbol != NONE) {
			ByteSource key = ByteSource.of(symbol);
			((AnimatedSprite) layer).select(key);
			key.delete();
		}
		if (layer != null) {
			layer.setEnabled(symbol != NONE);
		}
		setOverlay(tile, symbol);
	}

	/** Gives the tile the overlay the level names for its kind, if it has not got it yet. */
	private void setOverlay(Tile tile, char symbol) {
		ByteSource key = ByteSource.of(symbol);
		Handle record = overlays == null ? null : (Handle) overlays.get(key);
		key.delete();
		ByteSource name = record == null ? null : record.name;
		// The same overlay name, or no name on both sides, keeps the running overlay. Without this
		// check every swap would restart it.
		if (name == null ? tile.overlayHandle == null : name.equals(tile.overlayHandle)) {
			return;
		}
		if (tile.overlay != null) {
			tile.overlay.delete();
		}
		if (tile.overlayHandle != null) {
			tile.overlayHandle.delete();
			tile.overlayHandle = null;
		}
		if (name != null) {
			tile.overlayHandle = name.copy();
			State state = (State) record.resolve();
			TimedEffect2 overlay = state.createEffect();
			// Host, driver and config must be set before configure and onCreate run.
			overlay.host = board;
			overlay.driver = this;
			overlay.config = tile;
			tile.overlay = overlay;
			overlay.configure(state);
			overlay.onCreate();
			overlay.setEnabled(true);
			overlay.onStart();
			// The state record is only needed while the overlay is set up.
			state.delete();
		}
	}

	/** Gives tile i a kind of the mode at random. */
	private void fill(int i) {
		setKind(i, kinds.charAt(board.randomIndex(kinds.length())));
	}

	/**
	 * A linear search. It returns -1 where a row is shorter than the column asked for, and scans
	 * rely on that.
	 */
	private int at(int row, int column) {
		for (int i = 0; i < tiles.size(); i++) {
			if (rows.get(i) == row && columns.get(i) == column) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first tile whose layout holds the point wins where layouts overlap.
	 */
	private int indexAt(int x, int y) {
		for (int i = 0; i < tiles.size(); i++) {
			if (tile(i).layout.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public ObjectIterator tiles() {
		return tiles.iterator();
	}

	/** @return the tiles that hold a kind: those standing on the field (the bingo board's pieces) */
	public ObjectIterator iterator() {
		// The standing list is shared, so each call refills it and changes what an earlier
		// iterator walks.
		standing.clear();
		for (int i = 0; i < tiles.size(); i++) {
			if (tile(i).symbol != NONE) {
				standing.add(tile(i));
			}
		}
		return standing.iterator();
	}

	/** @return the symbols of the tiles, in order */
	public ByteSource getSelection() {
		ReportBuilder text = ReportBuilder.obtain();
		for (int i = 0; i < tiles.size(); i++) {
			text.appendChar(tile(i).symbol);
		}
		return text.build();
	}

	/** Sets the field from a selection text. @return false if the text does not fit the field */
	public boolean hasSelection(ByteSource selection) {
		// The text needs one symbol per tile, so a field of 9 tiles needs 9 symbols.
		if (selection == null || selection.length() != tiles.size()) {
			return false;
		}
		// Every symbol is checked before any tile is set, so a text that does not fit leaves the
		// field as it was.
		for (int i = 0; i < tiles.size(); i++) {
			char symbol = selection.charAt(i);
			if (symbol != NONE && kinds.indexOfChar(symbol, 0) < 0) {
				return false;
			}
		}
		for (int i = 0; i < tiles.size(); i++) {
			setKind(i, selection.charAt(i));
		}
		return true;
	}

	// the moves

	/** Presses the point: selects its tile, or makes the move to it from the selected one (while the board lets tiles move). */
	public void applyRange(int x, int y) {
		int i = indexAt(x, y);
		// The board is told whether this press starts a selection.
		if (i < 0 || state != STATE_READY || holds > 0 || !board.tryAdvance(tile(i), selected == null)) {
			return;
		}
		if (selected == null || !tryMove(tiles.indexOf(selected), i)) {
			// Pressing the selected tile again takes the selection off it. Pressing another tile
			// where no move stands selects that tile instead.
			selected = tile(i) == selected ? null : tile(i);
		}
	}

	/** Releases at the point: a drag from the selected tile makes the move. @return true if a move was made */
	public boolean testRange(int x, int y) {
		int i = indexAt(x, y);
		if (i < 0 || selected == null || tile(i) == selected || state != STATE_READY || !board.tryAdvance(tile(i), false)) {
			return false;
		}
		return tryMove(tiles.indexOf(selected), i);
	}

	public boolean onTouch(PooledMouseEventC event) {
		int before = turn;
		applyRange(event.x, event.y);
		// Reports the press as handled if a tile stays selected or a move was made.
		return selected != null || turn != before;
	}

	private boolean adjacent(int a, int b) {
		int rowStep = Math.abs(rows.get(a) - rows.get(b));
		int columnStep = Math.abs(columns.get(a) - columns.get(b));
		// With reach 1, tiles at row 2, column 3 and row 2, column 4 qualify. Tiles at row 2,
		// column 3 and row 3, column 4 do not.
		return rowStep == 0 && columnStep > 0 && columnStep <= reach || columnStep == 0 && rowStep > 0 && rowStep <= reach;
	}

	private void swap(int a, int b) {
		char symbol = tile(a).symbol;
		setKind(a, tile(b).symbol);
		setKind(b, symbol);
	}

	/** Swaps tiles a and b if they are near enough and the swap makes a run. */
	private boolean tryMove(int a, int b) {
		if (!adjacent(a, b) || tile(a).locked || tile(b).locked) {
			return false;
		}
		// The snapshot is the field before the swap. It is kept only when the move stands.
		ByteSource before = getSelection();
		swap(a, b);
		if (!findRuns()) {
			// A swap that makes no run is swapped back, so the field and turn count do not change.
			swap(a, b);
			before.delete();
			return false;
		}
		snapshots.add(before);
		selected = null;
		turn++;
		board.markCompleted();
		return true;
	}

	/** Finds the runs of the field as results. @return true if there is one */
	private boolean findRuns() {
		clearResults();
		boolean[] run = new boolean[tiles.size()];
		int lastRow = rows.size() == 0 ? -1 : rows.get(rows.size() - 1);
		for (int pass = 0; pass < 2; pass++) {
			// Pass 0 scans rows and pass 1 scans columns.
			int lines = pass == 0 ? lastRow + 1 : longestRow();
			for (int line = 0; line < lines; line++) {
				int length = 0;
				char symbol = NONE;
				// The place runs one past the end, where there is no tile, so a run that reaches
				// the edge is still closed and counted.
				for (int place = 0; place <= (pass == 0 ? longestRow() : lastRow + 1); place++) {
					int i = pass == 0 ? at(line, place) : at(place, line);
					char next = i < 0 ? NONE : tile(i).symbol;
					// Empty tiles never extend a run.
					if (next == symbol && next != NONE) {
						length++;
						continue;
					}
					// A run is checked when it breaks, with place as its exclusive end. With a
					// least run of 3, "aaab" closes at place 3 and marks places 0 to 2.
					if (length >= leastRun) {
						addResult(pass, line, place, length, symbol, run);
					}
					symbol = next;
					length = next == NONE ? 0 : 1;
				}
			}
		}
		return !results.isEmpty();
	}

	private int longestRow() {
		int longest = 0;
		for (int i = 0; i < columns.size(); i++) {
			longest = Math.max(longest, columns.get(i) + 1);
		}
		return longest;
	}

	private void addResult(int pass, int line, int end, int length, char symbol, boolean[] run) {
		for (int place = end - length; place < end; place++) {
			run[pass == 0 ? at(line, place) : at(place, line)] = true;
		}
		HitResult result = HitResult.obtain(symbol - 'a', symbol, length, leastRun);
		results.add(result);
		if (lastResult != null) {
			lastResult.delete();
		}
		// lastResult is a separate object, so clearing results never frees it.
		lastResult = HitResult.obtain(symbol - 'a', symbol, length, leastRun);
		if (symbol - 'a' >= 0) {
			// hits grows with zeros up to the kind index, so 'c' needs a size of 3.
			while (hits.size() <= symbol - 'a') {
				hits.add(0);
			}
			hits.set(symbol - 'a', hits.get(symbol - 'a') + length);
		}
		board.onChain(length);
		// Any run starts the clear countdown again at the full delay.
		state = STATE_RESOLVING;
		remaining = delay;
		for (int i = 0; i < run.length; i++) {
			// A tile in two runs is marked once, and its overlay is told only the first time.
			if (run[i] && tile(i).mark == 0) {
				tile(i).mark = 1;
				if (tile(i).overlay != null) {
					tile(i).overlay.onActiveChanged(true);
				}
			}
		}
	}

	private void clearResults() {
		results.destroyAll();
	}

	/** Moves the edit on by ms milliseconds: standing results clear when their time is up. */
	public void step(int ms) {
		for (int i = 0; i < tiles.size(); i++) {
			if (tile(i).overlay != null) {
				tile(i).overlay.update(ms);
			}
		}
		bingo.update(ms);
		// Overlays and the bingo board keep animating while effects hold the edit. Only the
		// countdown stops.
		if (state != STATE_RESOLVING || holds > 0) {
			return;
		}
		// The overshoot is not carried over. With a delay of 500 and steps of 200 the remaining
		// time goes 300, 100, -100, and the clear happens on the third step.
		remaining -= ms;
		if (remaining <= 0) {
			resolve();
		}
	}

	/**
	 * Clears the marked tiles and fills them again, each new tile on the
	 * bingo board's 5x5 cells a piece placed on it (its finished lines
	 * flash); a new run stands as results for the spacing.
	 */
	private void resolve() {
		// Every marked tile is emptied before any is refilled. The marks are only reset in the
		// second loop.
		for (int i = 0; i < tiles.size(); i++) {
			if (tile(i).mark != 0) {
				setKind(i, NONE);
			}
		}
		for (int i = 0; i < tiles.size(); i++) {
			if (tile(i).mark != 0) {
				tile(i).mark = 0;
				fill(i);
				// Only tiles within the bingo board's rows and columns place a piece.
				if (rows.get(i) < BingoBoard.ROWS && columns.get(i) < BingoBoard.COLUMNS) {
					bingo.placePiece(tile(i));
				}
			}
		}
		bingo.completeLines();
		if (findRuns()) {
			// A cascade's new runs stand for the spacing, not the delay.
			remaining = spacing;
		} else {
			state = STATE_READY;
		}
	}

	/** An effect that held the edit is done: the standing results clear now. */
	public void complete() {
		if (state == STATE_RESOLVING) {
			remaining = 0;
		}
	}

	/** Clears the standing results at once (a cascade included). */
	public void finish() {
		// Each resolve either finds new runs or sets READY, so this ends when no run is left.
		while (state == STATE_RESOLVING) {
			resolve();
		}
	}

	/** Effects hold the edit while they run; holdUpdates and releaseUpdates come in pairs. */
	public void holdUpdates() {
		holds++;
	}

	public void releaseUpdates() {
		// Extra releases do not push holds below zero.
		if (holds > 0) {
			holds--;
		}
	}

	public boolean isReady() {
		return active && state == STATE_READY;
	}

	public boolean isBlocked() {
		return holds > 0;
	}

	/**
	 * The action is not looked at.
	 */
	public boolean canEditAt(int action) {
		return holds == 0 && state != STATE_RESOLVING;
	}

	public boolean hasPending() {
		return state == STATE_RESOLVING;
	}

	/** @return whether a tile is selected */
	public boolean isOpen() {
		return selected != null;
	}

	public Tile getTarget() {
		return selected;
	}

	/** @return the selected tile (a tile overlay asks whether it is its own) */
	public Tile getLevelIndex() {
		return selected;
	}

	/** Selects the tile. @return true */
	public boolean updateSelectionHighlight(Tile tile) {
		selected = tile;
		return true;
	}

	/** Takes the selection off the tile. @return false: the tile is no longer selected */
	public boolean unselect(Tile tile) {
		if (selected == tile) {
			selected = null;
		}
		return false;
	}

	public void clearSelection() {
		selected = null;
	}

	/** Ends the turn's setup: nothing stays selected. */
	public void close() {
		clearSelection();
	}

	/** The board's state changed: the selection goes. */
	public void flush() {
		clearSelection();
	}

	/** Puts the tiles' layers where their tiles stand again. */
	public void refresh() {
		for (int i = 0; i < tiles.size(); i++) {
			LayerBase layer = (LayerBase) layers.get(i);
			if (layer != null) {
				layer.setPosition(tile(i).keyList);
			}
		}
	}

	/** Draws layer at point, in the order of slot (a tile overlay's tracks). */
	public void register(LayerBase layer, Vector3 point, int slot) {
		layer.setPosition(point);
		layer.setOrder(slot);
	}

	public void attachPanel(LayerBase layer, Vector3 point, int slot) {
		register(layer, point, slot);
	}

	/** The end of the frame: a field with no move left is shuffled. */
	public void commit() {
		// A shuffle does not promise a move. If none appears, the next commit shuffles again.
		if (state == STATE_READY && !isValid()) {
			shuffle();
		}
	}

	/** The board is idle: with no move left, the field is shuffled. */
	public void onIdle() {
		commit();
	}

	/** Moves the kinds of the unlocked tiles around at random (Board.shuffleItems). */
	private void shuffle() {
		// Locked tiles keep their kinds. Kinds are read and written back in the same tile order,
		// so k matches the unlocked tiles one to one.
		ObjectList symbols = ObjectList.obtain();
		for (int i = 0; i < tiles.size(); i++) {
			if (!tile(i).locked) {
				symbols.add(Character.valueOf(tile(i).symbol));
			}
		}
		if (symbols.size() > 1) {
			board.shuffleItems(symbols);
		}
		for (int i = 0, k = 0; i < tiles.size(); i++) {
			if (!tile(i).locked) {
				setKind(i, ((Character) symbols.get(k++)).charValue());
			}
		}
		symbols.delete();
	}

	/** A turn passed: the results of the last move go. */
	public void update() {
		if (state == STATE_READY) {
			clearResults();
		}
	}

	/** The turn's step ends: the selection goes. */
	public void finalizeStep() {
		if (state == STATE_READY) {
			clearSelection();
		}
	}

	/** @return whether a move that makes a run is left on the field */
	public boolean isValid() {
		boolean found = false;
		for (int a = 0; a < tiles.size() && !found; a++) {
			for (int b = a + 1; b < tiles.size() && !found; b++) {
				Tile first = tile(a);
				Tile second = tile(b);
				// Swapping equal symbols can make no new run, so those pairs are skipped.
				if (adjacent(a, b) && first.symbol != second.symbol && !first.locked && !second.locked) {
					char symbol = first.symbol;
					// The symbol fields are swapped directly, without setKind, so layers and
					// overlays do not change. They are swapped back before the next pair.
					first.symbol = second.symbol;
					second.symbol = symbol;
					found = wouldRun();
					second.symbol = first.symbol;
					first.symbol = symbol;
				}
			}
		}
		return found;
	}

	/**
	 * Each tile looks only right and down, which finds every run from its first tile.
	 */
	private boolean wouldRun() {
		for (int i = 0; i < tiles.size(); i++) {
			char symbol = tile(i).symbol;
			for (int dir = 0; dir < 2 && symbol != NONE; dir++) {
				int length = 1;
				int row = rows.get(i);
				int column = columns.get(i);
				while (true) {
					if (dir == 0) {
						column++;
					} else {
						row++;
					}
					int j = at(row, column);
					if (j < 0 || tile(j).symbol != symbol) {
						break;
					}
					length++;
				}
				if (length >= leastRun) {
					return true;
				}
			}
		}
		return false;
	}

	// the counts

	public int getCount() {
		return tiles.size();
	}

	public int getTotal() {
		return getCount();
	}

	public int getCount(boolean occupied) {
		return countItems(occupied);
	}

	/** @return a new list of the tiles as locked and hidden as asked, with that mark */
	public ObjectList listTiles(boolean locked, boolean hidden, int mark) {
		ObjectList found = ObjectList.obtain();
		for (int i = 0; i < tiles.size(); i++) {
			Tile tile = tile(i);
			if (tile.locked == locked && tile.hidden == hidden && tile.mark == mark) {
				found.add(tile);
			}
		}
		return found;
	}

	/** Tiles are refreshed one by one: the edit waits until finishBatch. */
	public void startBatch() {
		holdUpdates();
	}

	/** Fills the tile again with a kind at random (cleared first unless keep). */
	public void refreshTile(Tile tile, boolean keep) {
		int i = tiles.indexOf(tile);
		if (i >= 0 && !keep) {
			setKind(i, NONE);
			fill(i);
		}
	}

	/** The refreshed tiles stand: runs they make are results. */
	public void finishBatch() {
		releaseUpdates();
		if (state == STATE_READY && findRuns()) {
			remaining = delay;
		}
	}

	/** @return the tiles that hold a kind (occupied), or that hold none */
	public int countItems(boolean occupied) {
		int count = 0;
		for (int i = 0; i < tiles.size(); i++) {
			if ((tile(i).symbol != NONE) == occupied) {
				count++;
			}
		}
		return count;
	}

	/** @return the moves made */
	public int getIndex() {
		return turn;
	}

	/** @return the tiles selected: one while a tile is selected (all: the tiles of the standing results too) */
	public int countEntries(boolean all) {
		// Marks are only 0 or 1 here, so their sum counts the tiles of standing results.
		int count = selected == null ? 0 : 1;
		if (all) {
			for (int i = 0; i < tiles.size(); i++) {
				count += tile(i).mark;
			}
		}
		return count;
	}

	public HitResult getLastResult() {
		return lastResult;
	}

	/** @return a new list of the standing results */
	public ObjectList getResults() {
		return queryResults(false, false, -1);
	}

	/** @return a new list of the standing results of kind index (-1: any), graded above the least (graded), of a bonus kind (bonus) */
	public ObjectList queryResults(boolean graded, boolean bonus, int index) {
		ObjectList found = ObjectList.obtain();
		ObjectIterator it = results.iterator();
		while (it.hasNext()) {
			HitResult result = (HitResult) it.next();
			// A bonus result is one whose symbol is 'b'.
			if ((index < 0 || result.getIndex() == index) && (!graded || result.getGrade() > 0) && (!bonus || result.getSymbol() == 'b')) {
				found.add(result);
			}
		}
		it.delete();
		return found;
	}

	public int countResults(boolean graded, boolean bonus, int index) {
		ObjectList found = queryResults(graded, bonus, index);
		int count = found.size();
		found.delete();
		return count;
	}

	/** Adds the tiles of each kind index on the field (unlocked: only unlocked tiles). */
	public void fillFilteredSnapshot(IntList counts, boolean unlocked) {
		for (int i = 0; i < tiles.size(); i++) {
			int index = tile(i).state.index;
			// Indices past the end of counts are skipped, so the caller sizes the list to the
			// kinds it wants.
			if (index >= 0 && index < counts.size() && (!unlocked || !tile(i).locked)) {
				counts.set(index, counts.get(index) + 1);
			}
		}
	}

	public void fillSnapshot(IntList counts) {
		fillFilteredSnapshot(counts, false);
	}

	/** Adds the tiles of each kind index the moves cleared (standing: only those of the standing results). */
	public void fillFilteredHits(IntList counts, boolean standing) {
		if (standing) {
			for (int i = 0; i < tiles.size(); i++) {
				int index = tile(i).state.index;
				if (tile(i).mark != 0 && index >= 0 && index < counts.size()) {
					counts.set(index, counts.get(index) + 1);
				}
			}
			return;
		}
		// The totals cover every move since the edit was obtained. restart does not reset them.
		for (int index = 0; index < hits.size() && index < counts.size(); index++) {
			counts.set(index, counts.get(index) + hits.get(index));
		}
	}

	public void fillHits(IntList counts) {
		fillFilteredHits(counts, false);
	}

	/** @return a new list of copies of the fields before each move, the last move's last */
	public ObjectList getSnapshots() {
		ObjectList copies = ObjectList.obtain();
		ObjectIterator it = snapshots.iterator();
		while (it.hasNext()) {
			copies.add(((ByteSource) it.next()).copy());
		}
		it.delete();
		return copies;
	}

	/**
	 * @return a new list of at most limit tiles (limit below 1: all) of kind index (-1: any)
	 *         and symbol (0: any), unlocked, occupied, unselected as asked
	 */
	public ObjectList querySnapshot(int index, char symbol, int limit, boolean unlocked, boolean occupied, boolean unselected) {
		ObjectList found = ObjectList.obtain();
		// A limit below 1 means no limit.
		for (int i = 0; i < tiles.size() && (limit < 1 || found.size() < limit); i++) {
			Tile tile = tile(i);
			if ((index < 0 || tile.state.index == index) && (symbol == 0 || tile.symbol == symbol)
					&& (!unlocked || !tile.locked) && (!occupied || tile.symbol != NONE) && (!unselected || tile != selected)) {
				found.add(tile);
			}
		}
		return found;
	}

	/** Sets out to the bounds of the selected tile (all: of every tile). @return false if there is none */
	public boolean getBounds(Bounds out, boolean all) {
		out.clear();
		boolean found = false;
		for (int i = 0; i < tiles.size(); i++) {
			if (all || tile(i) == selected) {
				// The first matching tile sets out and the rest grow it, so out never takes in the
				// cleared state.
				if (found) {
					out.union(tile(i).layout);
				} else {
					out.set(tile(i).layout);
				}
				found = true;
			}
		}
		return found;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		// Each use from the pool gets fresh lists. recycle deletes them.
		tiles = ObjectList.obtain();
		rows = IntList.create();
		columns = IntList.create();
		layers = ObjectArray.obtain();
		results = ObjectList.obtain();
		snapshots = ObjectList.obtain();
		hits = IntList.create();
		standing = ObjectList.obtain();
		kinds = ByteSource.of("abc");
		state = STATE_IDLE;
		active = false;
		holds = remaining = turn = 0;
		leastRun = 3;
		reach = 1;
	}

	public void recycle() {
		selected = null;
		// The bingo board is obtained in create, not in reuse, so create must come before every
		// use.
		bingo.delete();
		bingo = null;
		overlays = null;
		standing.delete();
		standing = null;
		tiles.destroyAll();
		tiles.delete();
		layers.destroyAll();
		layers.delete();
		results.destroyAll();
		results.delete();
		snapshots.destroyAll();
		snapshots.delete();
		rows.delete();
		columns.delete();
		hits.delete();
		kinds.delete();
		if (lastResult != null) {
			lastResult.delete();
			lastResult = null;
		}
		tiles = results = snapshots = null;
		layers = null;
		rows = columns = hits = null;
		kinds = null;
		board = null;
	}
}
