/*
 * Runs an Engine whose update, at fixed frame counts, activates the "titleBack" layer of the
 * current scene and opens a text view made from an inline record. Later frames count the pixels
 * that differ from the background, then remove the view, count again and shut down. The counts
 * pass out of the anonymous subclass through the drawn array.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.Engine;
import app.game.GameManager;
import app.view.View;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.dump.core.Command;
import neat.system.graphics.renderer.Config;

public class PageElementViewsTest {

	/**
	 * This is the background RGB, and any other colour in the sampled area counts as text.
	 */
	private static final int BACK = 0x808080;

	@Test
	public void aTextElementIsDrawnOnTheSceneWhileItsViewIsOpen() {
		// A final array lets the anonymous Engine store results that the test reads after run
		// returns.
		final int[] drawn = new int[2];
		Engine program = new Engine() {
			View view;

			private int textPixels() {
				int count = 0;
				// The area spans 100 by 30 pixels from (100, 100), where the inline record places
				// the text.
				for (int x = 100; x < 200; x++) {
					for (int y = 100; y < 130; y++) {
						count += (renderer.getDefaultCanvas().getImage().getRGB(x, y) & 0xFFFFFF) != BACK ? 1 : 0;
					}
				}
				return count;
			}

			protected void update(int elapsed) {
				super.update(elapsed);
				// On frame 2 the layer is activated first, so it is active when the view that
				// draws on it opens.
				if (frameCount == 2) {
					Handle back = Handle.obtain();
					back.group = ByteSource.of("page");
					back.name = ByteSource.of("titleBack");
					((Config) GameManager.getCurrentScene().applyView(back)).setActive(true);
					back.delete();
					view = manager.openView((Command) ResourceLoader.getInstance().load(ByteSource.of("texts"),
							ByteSource.of("[hello=[class=app.page.element.TextElement]"
									+ "[textNode=[text=\"Hello\"][size=20][x=100][y=100][layer=\"titleBack\"]]]"),
							ByteSource.of("hello")));
				} else if (frameCount == 5) {
					// On frame 5 the text has had three frames to draw. The count is taken before
					// the view is removed.
					drawn[0] = textPixels();
					GameManager.remove(view);
				} else if (frameCount == 8) {
					// On frame 8 the view has been gone for three frames, and shutdown then ends
					// run.
					drawn[1] = textPixels();
					shutdown();
				}
			}
		};
		program.run(1);
		assertTrue("the text is drawn", drawn[0] > 0);
		assertEquals("and taken away with its view", 0, drawn[1]);
	}
}
