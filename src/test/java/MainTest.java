/*
 * Starts the program through Main.main on its own thread and checks that its frame loop keeps
 * running on software graphics until Main.exit is called, and that a start on incomplete game data
 * ends with exit code 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.SoftwareGraphics;

public class MainTest {

	@Test
	public void programRunsItsFrameLoopUntilExit() throws Exception {
		Thread program = new Thread(() -> Main.main(42L));
		program.start();
		// The 300 ms wait lets the loop start, so a thread that had already returned fails the
		// next check.
		Thread.sleep(300);
		assertTrue("the frame loop runs", program.isAlive());
		assertTrue(GraphicsContext.current() instanceof SoftwareGraphics);
		Main.exit();
		program.join(2000);
		assertFalse("the loop ended", program.isAlive());
	}

	@Test
	public void aStartOnGameDataWithoutItsViewsEndsWithAFailingExitCode() {
		ResourceLoader.getInstance().load(ByteSource.of("game"), ByteSource.of(""), ByteSource.of("views"));
		try {
			Main.main(42L);
			assertEquals(1, Main.exitCode);
		} finally {
			ResourceLoader.flush(ByteSource.of("game"));
			Main.exitCode = 0;
		}
	}
}
