/*
 * Builds effects from named commands through the board of a LevelProgram and checks what kind each
 * is and how it moves. The widget helper wraps a name in a handle of the effects group, places it
 * at a pooled vector, and frees the vector once the board has made the widget. Each test starts
 * its own program and ends it in finally, so a failed assertion still ends it.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.graphics.SimpleAction;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;

public class WidgetEffectsTest {

	/** @return the widget the board makes from the command of that name in data/effects.txt, placed at (x, y) */
	static BaseEffect widget(Board board, String name, long x, long y) {
		Handle command = Handle.obtain();
		command.group = ByteSource.of("effects");
		command.name = ByteSource.of(name);
		Vector3 at = Vector3.obtain();
		at.set(x, y, 0L);
		BaseEffect widget = board.createWidget(command, at);
		// Freed once createWidget has returned; the widget's place is read later through
		// getMatrix.
		at.delete();
		return widget;
	}

	@Test
	public void eachCommandMakesItsWidgetAndAnOrbitCirclesTheBoardsPointer() {
		LevelProgram program = new LevelProgram();
		try {
			Board board = program.board;
			assertEquals(TimedEffect.class, widget(board, "seek", 10L, 10L).getClass());
			assertEquals(GridCellLink.class, widget(board, "follow", 10L, 10L).getClass());
			BaseEffect orbit = widget(board, "orbit", 10L, 10L);
			assertEquals(SimpleEffect.class, orbit.getClass());
			// Long.MIN_VALUE makes the first step count as a move.
			long lastX = Long.MIN_VALUE;
			for (int step = 0; step < 20; step++) {
				// Twenty 50 ms steps. After each, the orbit must sit 30 from the board's pointer,
				// within 0.1, and its raw x must have changed.
				orbit.onStep(50);
				Vector3 at = orbit.getMatrix();
				double dx = at.x.toFloat() - board.getPosX();
				double dy = at.y.toFloat() - board.getPosY();
				assertEquals(30.0, Math.sqrt(dx * dx + dy * dy), 0.1);
				assertTrue("it goes round", at.x.getX() != lastX);
				lastX = at.x.getX();
			}
		} finally {
			program.end();
		}
	}

	@Test
	public void aSeekWhoseStepPassesItsEndStopsOnItsTarget() {
		LevelProgram program = new LevelProgram();
		try {
			BaseEffect seek = widget(program.board, "seek", 10L, 10L);
			// A single 100000 ms step, far past the seek's end, so it must land on its end point
			// rather than overshoot it.
			seek.onStep(100000);
			// the head of the level's chain is at (40, 520), and the seek ends 10 above it
			assertEquals(40.0, seek.getMatrix().x.toFloat(), 0.01);
			assertEquals(510.0, seek.getMatrix().y.toFloat(), 0.01);
		} finally {
			program.end();
		}
	}

	@Test
	public void aWidgetPlacedTwiceKeepsOnlyItsLastFlashRunning() {
		LevelProgram program = new LevelProgram();
		try {
			// A shadow action whose sinkAlt names spark. fail makes the widget from it on the
			// board, and the widget is then initialised with the same action.
			SimpleAction command = (SimpleAction) SimpleAction.newShadow();
			command.sinkAlt = ByteSource.of("spark");
			BaseEffect widget = command.fail(program.board);
			widget.initialize(command);
			// The baseline is taken before placing, so the count below covers only flashes started
			// by the two placements.
			int running = LevelProgram.effects();
			Vector3 at = Vector3.obtain();
			widget.updateMatrix(at);
			// Placed twice at the same point. After one frame exactly one more effect runs than
			// before, so the second placement leaves a single flash.
			widget.updateMatrix(at);
			at.delete();
			program.frames(1);
			assertEquals(running + 1, LevelProgram.effects());
		} finally {
			program.end();
		}
	}
}
