/*
 * Runs the whole program on a thread of its own and checks that its frame loop keeps going, that
 * it draws through software graphics, and that Main.exit() ends the loop within two seconds.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neat.system.graphics.GraphicsContext;
import neat.system.graphics.SoftwareGraphics;

public class MainTest {

	@Test
	public void programRunsItsFrameLoopUntilExit() throws Exception {
		Thread program = new Thread(() -> Main.main(42L));
		program.start();
		Thread.sleep(300);
		assertTrue("the frame loop runs", program.isAlive());
		assertTrue(GraphicsContext.current() instanceof SoftwareGraphics);
		Main.exit();
		program.join(2000);
		assertFalse("the loop ended", program.isAlive());
	}
}
