/*
 * Tests that an AsyncTask given a buffer beginning with the Ogg marker is taken by the loader
 * thread within about two seconds, then reports failure with no progress and hands back the render
 * target it was started with.
 */
package neat.system.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neat.system.graphics.Surface;

public class StreamLoaderTest {

	@Test
	public void queuedTaskIsTakenByTheLoaderThreadAndReported() throws Exception {
		byte[] ogg = "OggS and some data".getBytes();
		Surface target = new Surface();
		AsyncTask task = AsyncTask.obtain();
		task.start(DataBuffer.copyOf(ogg, 0, ogg.length), false, 16, 16, target);
		// Polls every 20 ms for at most 100 rounds, about two seconds in all.
		for (int wait = 0; task.isBusy() && wait < 100; wait++) {
			Thread.sleep(20);
		}
		assertFalse("the loader thread has taken it", task.isBusy());
		// the Ogg decoder is the DirectX library's: without it the load is reported failed
		assertTrue(task.isFailed());
		assertFalse(task.isComplete());
		assertEquals(0, task.getProgress());
		assertSame(target, task.takeRenderTarget());
		// The task's data is cleared before the task is deleted.
		task.clearData();
		task.delete();
	}
}
