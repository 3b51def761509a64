/*
 * Tests the level's Stage, reached through board.getSection, with a fresh program per test. The
 * tests cover tracking the board's chains, chain speed, slot placement, save and load round trips,
 * slot counts against the play rate, drawing elements as they move, push and pull blending, and
 * beginning from altered stage records. Speeds are Fixed values that applySpeed, applyPush and
 * applyPull change in place, and tests that check a value set their input again before each call.
 */
package app.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.game.Engine;
import app.graphics.PooledNode;
import neat.crypt.ByteSource;
import neat.geom.Fixed;

public class StageControlTest {

	private final LevelProgram program = new LevelProgram();

	@After
	public void close() {
		program.end();
	}

	@Test
	public void theLevelsStageSetsItsChainsSpeedChoosesTheirSlotsAndKeepsItsStateInASave() {
		Stage stage = program.board.getSection();
		assertNotNull("the level's style opens the stage", stage);
		EffectRegistry chain = program.board.getFrame(0);
		// Pending changes are flushed before contains is checked.
		stage.flushPending();
		assertTrue("the stage tracks the board's chains", stage.contains(chain));

		Fixed speed = Fixed.of(10);
		stage.applySpeed(speed, 20, chain);
		assertTrue("a chain rolls on", speed.isPositive());
		Cursor placement = stage.choosePlacement(chain, true);
		// An index outside 0 to getTotalCount() - 1 is only allowed when the placement is an
		// occupied special slot.
		assertTrue("a new element goes to a result slot or a special one",
				placement.index >= 0 && placement.index < stage.getTotalCount() || placement.isOccupied());

		ByteSource saved = stage.save();
		// The count is changed between save and load so the load has a state to restore; the
		// second save must equal the first.
		stage.setCount(1);
		assertTrue(stage.load(saved));
		ByteSource again = stage.save();
		assertEquals("the stage reads back what it wrote", saved, again);
		again.delete();
		saved.delete();
		placement.delete();
		speed.delete();
	}

	@Test
	public void aStageWithoutResultSlotsKeepsItsStateInASave() {
		Stage stage = program.board.getSection();
		PooledNode node = (PooledNode) LevelProgram.levelRecord("stage");
		stage.begin(node);
		node.delete();
		ByteSource saved = stage.save();
		// The save is taken right after begin, before any slots exist.
		assertTrue("a save made before any slots loads back", stage.load(saved));
		saved.delete();
	}

	@Test
	public void theLevelsChainGetsItsElementsFromTheStageAndMovesAtItsSpeed() {
		Stage stage = program.board.getSection();
		EffectRegistry chain = program.board.getFrame(0);
		// the stage takes in the board's chains when it rescans them, six seconds in
		program.frames(6000 / Engine.FRAME_TIME + 1);
		assertTrue(stage.contains(chain));
		Counter first = chain.findCounter(0);
		assertNotNull("the chain's first element came in", first);
		assertTrue("in a slot the stage chose", first.getIndex() >= 0 && first.getIndex() < stage.getTotalCount());

		Fixed speed = Fixed.obtain();
		stage.applySpeed(speed, Engine.FRAME_TIME, chain);
		long before = first.getPosition().getRaw();
		program.frames(1);
		assertTrue(speed.isPositive());
		// Worked: over one frame an element moves speed.getRaw() × FRAME_TIME raw units, so the
		// speed is a rate per millisecond.
		assertEquals("the chain moves at the stage's speed", speed.getRaw() * Engine.FRAME_TIME, first.getPosition().getRaw() - before);
		speed.delete();
		program.frames(5000 / Engine.FRAME_TIME);
		assertTrue("more elements come in as the chain makes room", chain.getCount() > 1);
	}

	@Test
	public void theStagesSlotCountFollowsTheBoardsPlayRate() {
		Stage stage = program.board.getSection();
		stage.setBudget(10);
		stage.setOffset(50);
		stage.setCount(30);
		// With budget 10 and offset 50, a count of 30 must give exactly 16.
		assertEquals("at twice the level's rate the stage takes 65% more slots", 16, stage.getCount());
		stage.setOffset(200);
		stage.setCount(29);
		// With offset 200, a count of 29 must give exactly 8.
		assertEquals("at half the level's rate it takes an eighth fewer", 8, stage.getCount());
	}

	@Test
	public void theChainsElementsAreDrawnWhereTheyStandAsTheyMoveAlongThePath() {
		EffectRegistry chain = program.board.getFrame(0);
		program.frames(10000 / Engine.FRAME_TIME);
		Counter front = (Counter) chain.getElement();
		// The front element's x is read after 10 seconds, then compared one second later.
		float before = front.getPose().x.toFloat();
		program.frames(1000 / Engine.FRAME_TIME);
		assertNotNull("it is drawn, linked to the element that came in behind it", front.primaryHandle);
		assertTrue("it moved on", front.getPose().x.toFloat() > before);
		// The layer's x may differ from the pose's x by at most 1.0.
		assertEquals("its layer goes with it", front.getPose().x.toFloat(), front.primaryHandle.getX(), 1.0);
	}

	@Test
	public void aPushedChainsSpeedBlendsLinearlyTowardsThePushSpeed() {
		Stage stage = program.board.getSection();
		EffectRegistry chain = program.board.getFrame(0);
		// The chain is put into the state that apply(true, true) sets before any push is applied.
		chain.apply(true, true);
		Fixed slow = Fixed.of(0);
		// a fifth of a second pushed ramps the push to two thirds
		assertTrue(stage.applyPush(slow, 200, chain));
		slow.set(0L);
		// The slow and fast speeds each get a push of 0 ms; what remains above the push speed is a
		// third of the chain's own speed of 30, which is 10.
		stage.applyPush(slow, 0, chain);
		Fixed fast = Fixed.of(30);
		stage.applyPush(fast, 0, chain);
		assertEquals("a third of the chain's own speed is left", 10.0, fast.toFloat() - slow.toFloat(), 0.01);
		fast.delete();
		slow.delete();
	}

	@Test
	public void aPullThatWeakensLetsTheChainSpeedUpAgain() {
		Stage stage = program.board.getSection();
		EffectRegistry chain = program.board.getFrame(0);
		Fixed speed = Fixed.of(10);
		assertTrue(stage.applyPull(speed, 1000, 1000, chain));
		// A full pull lasting 1000 ms takes the speed from 10 to 0.
		assertEquals("a full pull for a second stops the chain", 0.0, speed.toFloat(), 0.01);
		speed.set(10L);
		stage.applyPull(speed, 500, 0, chain);
		// A pull of 500 ms with 0 brings the speed from 10 back to 5.
		assertEquals("half a second after letting go half its speed is back", 5.0, speed.toFloat(), 0.01);
		speed.delete();
	}

	@Test
	public void aStageWithoutALowerTimerBoundBegins() {
		PooledNode node = (PooledNode) LevelProgram.levelRecord("stage");
		node.childD.delete();
		// childD is deleted and nulled before begin; the stage must still start and track the
		// board's chains after two frames and a flush.
		node.childD = null;
		Stage stage = program.board.getSection();
		stage.begin(node);
		node.delete();
		program.frames(2);
		stage.flushPending();
		assertTrue("it tracks the board's chains", stage.contains(program.board.getFrame(0)));
	}

}
