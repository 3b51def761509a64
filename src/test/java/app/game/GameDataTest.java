/*
 * Loads every record of every shipped data document through the shared ResourceLoader. It then
 * walks each record's references and records any that fail to resolve. A regular expression over
 * each file's text supplies the record names, and check recurses through handles, lists and
 * reflected fields, gathering every failure before the final assertion.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;

/**
 * The data the program ships: each record of each document reads, and each
 * reference in it to a shipped document finds its record (the user's own
 * documents, such as the saved game state, need not be there).
 */
public class GameDataTest {

	/**
	 * The source resources folder is read directly, so the test sees the documents that ship
	 * rather than a build copy.
	 */
	private final File folder = new File("src/main/resources/" + Engine.DATA_PATH);
	/**
	 * Failures are gathered here as "path -> reference", and one assertion then reports them all
	 * together.
	 */
	private final ArrayList<String> unresolved = new ArrayList<String>();

	/**
	 * The path argument grows with each step, for example "effects.txt: seek.target[2]", so a
	 * failure names where the reference sits.
	 */
	private void check(Object value, String path) throws IllegalAccessException {
		if (value instanceof Handle) {
			Handle reference = (Handle) value;
			// A reference to a group with no shipped file, such as the saved game state, is
			// skipped rather than counted as unresolved.
			if (reference.group != null && !new File(folder, reference.group + ".txt").exists()) {
				return;
			}
			Shadow record = reference.resolve();
			if (record == null) {
				unresolved.add(path + " -> " + value);
			} else {
				// A resolved record is deleted at once, because only whether it exists matters
				// here.
				record.delete();
			}
			return;
		}
		// Each list entry is checked with its index in the path, and the iterator is deleted
		// afterwards. Control then continues to the field walk below.
		if (value instanceof DumpList) {
			ObjectIterator entries = ((DumpList) value).values();
			for (int i = 0; entries.hasNext(); i++) {
				check(entries.next(), path + "[" + i + "]");
			}
			entries.delete();
		}
		// The walk climbs the class chain up to Object, reading each non-static field typed as
		// Shadow or Handle. Null fields are skipped.
		for (Class type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())
						&& (Shadow.class.isAssignableFrom(field.getType()) || field.getType() == Handle.class)) {
					field.setAccessible(true);
					Object held = field.get(value);
					if (held != null) {
						check(held, path + "." + field.getName());
					}
				}
			}
		}
	}

	@Test
	public void everyRecordOfTheShippedDataReadsAndItsReferencesFindTheirRecords() throws Exception {
		ResourceLoader data = ResourceLoader.getInstance();
		data.addPath(ByteSource.of(Engine.DATA_PATH));
		int records = 0;
		for (File file : folder.listFiles()) {
			ByteSource document = ByteSource.of(file.getName().replace(".txt", ""));
			// The pattern matches "[name=" at the start of a line, so only top-level record names
			// are loaded.
			Matcher names = Pattern.compile("(?m)^\\[(\\w+)=").matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			while (names.find()) {
				Shadow record = data.load(document, null, ByteSource.of(names.group(1)));
				assertNotNull(file.getName() + ": " + names.group(1), record);
				check(record, file.getName() + ": " + names.group(1));
				record.delete();
				records++;
			}
		}
		assertEquals("unresolved references: " + unresolved, 0, unresolved.size());
		// Requiring more than 100 records makes the test fail when the folder is empty or misread,
		// rather than pass with nothing checked.
		assertEquals(true, records > 100);
	}
}
