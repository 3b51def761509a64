/*
 * Drives the layout editor of a headless UiProgram with key presses sent straight to the UI
 * scene's onKeyDown, then checks the text the editor writes to layout.txt. Each test gets a fresh
 * program with the editor switched on by activateTertiary in open. close ends the program and
 * deletes layout.txt and every backup named after it from the working directory, so no test sees
 * another's files. saved() presses S and reads the file back, so a save is both a step of a test
 * and what it checks.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import neat.crypt.ByteSource;
import neat.system.input.PooledKeyEvent;

/**
 * The layout editor of the running program's UI scene (Scene2.activateTertiary
 * makes it from the scene's tableEditorSpec record, data/editor.txt), on the
 * start layout layout-start.txt, used with its keys.
 */
public class TableEditorTest {

	/**
	 * Relative, so it resolves against the working directory, where close also looks for files to
	 * delete.
	 */
	private static final File SAVED = new File("layout.txt");

	private UiProgram program;
	private Scene2 ui;

	@Before
	public void open() {
		program = new UiProgram();
		ui = program.ui();
		ui.activateTertiary();
	}

	@After
	public void close() {
		program.end();
		for (File file : new File(".").listFiles()) {
			// Matches layout.txt and backups named layout-, eight digits, a dash, six digits, a
			// dash, a counter, then .txt.
			if (file.getName().matches("layout(-\\d{8}-\\d{6}-\\d+)?\\.txt")) {
				file.delete();
			}
		}
	}

	private void press(int key, int modifiers) {
		// The event carries no character, so the scene sees only the key code and the modifiers;
		// the Canvas is just a source the KeyEvent constructor needs.
		PooledKeyEvent event = PooledKeyEvent.obtain(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, modifiers, key, KeyEvent.CHAR_UNDEFINED));
		ui.onKeyDown(event);
		// The scene handles the press before returning, so the pooled event can go back to its
		// pool at once.
		event.delete();
	}

	private void press(int key) {
		press(key, 0);
	}

	/** Saves with S. @return the text saved */
	private String saved() throws Exception {
		press(KeyEvent.VK_S);
		// ISO-8859-1 maps each byte to one char, so comparing the strings compares the files byte
		// for byte.
		return new String(Files.readAllBytes(SAVED.toPath()), "ISO-8859-1");
	}

	@Test
	public void aLayoutEditedAndSavedWithABackupLoadsBackTheSame() throws Exception {
		press(KeyEvent.VK_DOWN); // the first wall
		press(KeyEvent.VK_M);
		press(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK);
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_N); // the palette, at the wall's group: a second wall after it
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_F);
		press(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK);
		press(KeyEvent.VK_SPACE);
		String first = saved();
		// Both walls sit at 210,100; the second differs only by its 90 degree angle.
		assertTrue(first, first.contains("[name=\"wall\"]][x=210][y=100]]"));
		assertTrue(first, first.contains("[name=\"wall\"]][x=210][y=100][angle=90]]"));
		// After a single save in a clean directory there must be exactly one backup, the one with
		// counter 0, holding the same text.
		File[] backups = new File(".").listFiles((dir, name) -> name.matches("layout-\\d{8}-\\d{6}-0\\.txt"));
		assertEquals(1, backups.length);
		assertEquals(first, new String(Files.readAllBytes(backups[0].toPath()), "ISO-8859-1"));
		// Counts the stage's items before loading; an equal count after L shows the load replaced
		// the layout instead of adding to it.
		int items = ui.getStage().collectMatches(ByteSource.of("#")).size();
		press(KeyEvent.VK_L);
		assertEquals(first, saved());
		assertEquals("no item of the earlier layout is left on the stage", items, ui.getStage().collectMatches(ByteSource.of("#")).size());
	}

	@Test
	public void undoAndRedoStepThroughTheSavedLayouts() throws Exception {
		String before = saved();
		press(KeyEvent.VK_DOWN);
		press(KeyEvent.VK_M);
		press(KeyEvent.VK_LEFT);
		press(KeyEvent.VK_SPACE);
		String after = saved();
		assertNotEquals(before, after);
		// U then R must land back on the layout just saved.
		press(KeyEvent.VK_U);
		press(KeyEvent.VK_R);
		assertEquals(after, saved());
		press(KeyEvent.VK_U); // the layout saved last, then the one before it
		press(KeyEvent.VK_U);
		assertEquals(before, saved());
	}

	@Test
	public void loadingAFileThatIsNotThereKeepsTheLayout() throws Exception {
		String before = saved();
		// Fails here if the save wrote no file, so the L below surely meets a missing file.
		assertTrue(SAVED.delete());
		press(KeyEvent.VK_L);
		assertEquals(before, saved());
	}
}
