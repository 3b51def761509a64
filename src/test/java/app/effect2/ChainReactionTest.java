package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import app.graphics.State;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;
import neat.geom.linear.Vector3;

public class ChainReactionTest {

	@Test
	public void aLinkFliesToTheChainsElementThenTheReactionRunsAlongTheChain() {
		LevelProgram program = new LevelProgram();
		try {
			Board board = program.board;
			Counter[] elements = chain(board);
			elements[1].advance();

			Connector reaction = reaction(board);
			int running = LevelProgram.effects();
			reaction.onActiveChanged(true);
			BaseEffect link = reaction.getTask();
			assertTrue(link instanceof GridCellLink);

			// the link flies to the third element from the chain's front, and ends there
			Vector3 head = Vector3.obtain();
			elements[2].getPosition(head);
			Fixed before = link.getMatrix().distanceTo(head);
			for (int frame = 0; frame < 5; frame++) {
				program.frames(1);
				reaction.update(20);
			}
			assertTrue(link.getMatrix().distanceTo(head).lessThan(before));
			for (int frame = 0; frame < 20; frame++) {
				program.frames(1);
				reaction.update(20);
			}
			assertNull(reaction.getTask());
			// then its three elements (the head and its two neighbours) start their effect
			assertEquals(running + 3, LevelProgram.effects());
			// an element with a linked one behind it shows its link layer
			assertNotNull(elements[2].primaryHandle);
			assertNull(elements[0].primaryHandle);
			for (int frame = 0; frame < 60; frame++) {
				program.frames(1);
			}
			assertEquals("the effects end", running, LevelProgram.effects());
		} finally {
			program.end();
		}
	}

	@Test
	public void aReactionNoLongerListensToTheElementsItHasPassed() {
		LevelProgram program = new LevelProgram();
		try {
			Counter[] elements = chain(program.board);
			Connector reaction = reaction(program.board);
			reaction.onActiveChanged(true);
			for (int frame = 0; frame < 30; frame++) {
				program.frames(1);
				reaction.update(20);
			}
			// the reaction ran from its head, the fourth element from the front, to its two neighbours
			for (int i = 0; i <= 2; i += 2) {
				try {
					elements[i].removeListener(reaction);
					fail("the reaction still listens to element " + i);
				} catch (RuntimeException expected) {
				}
			}
		} finally {
			program.end();
		}
	}

	/** @return five linked elements on the board's chain, 20 apart from 40 on */
	private static Counter[] chain(Board board) {
		Counter[] elements = new Counter[5];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = Counter.obtain(board, board.lastFrame());
			elements[i].setPosition(Fixed.valueOf(40 + 20 * i));
			elements[i].relinkNode();
			elements[i].setVisible2(true);
		}
		for (int i = 0; i < 4; i++) {
			elements[i].markNextActive();
		}
		return elements;
	}

	/** @return the reaction of data/effects.txt, set up on the board */
	private static Connector reaction(Board board) {
		Handle record = Handle.obtain();
		record.group = ByteSource.of("effects");
		record.name = ByteSource.of("reaction");
		State state = (State) record.resolve();
		Connector reaction = (Connector) state.createEffect();
		reaction.host = board;
		reaction.driver = board.getActiveEdit();
		reaction.config = Tile.obtain();
		reaction.configure(state);
		return reaction;
	}
}
