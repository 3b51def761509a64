package neat.system.input;

import java.io.File;
import java.util.LinkedHashMap;

import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;

/**
 * The store of the documents the program saves (its game state), kept as
 * data documents in the user's folder, which the data loader reads too:
 * dispatchRecord() writes a record's text (as StructureWriter dumps it)
 * into its document in place of the record of that name, and dispatch()
 * makes the data loader read a document again.
 */
public class InputSystem {

	/** the key the program serves it under */
	public static final Object INPUT_SERVICE = InputSystem.class;

	/**
	 * The path ends with a separator, so file() can append the document name directly.
	 */
	private final String folder;
	/** the name of the record stored last */
	private ByteSource lastRecord = null;

	/** Keeps the documents in folder, and lets the shared data loader read them from there. */
	public InputSystem(File folder) {
		this.folder = folder.getPath() + File.separator;
		ByteSource path = ByteSource.of(this.folder);
		ResourceLoader.getInstance().addPath(path);
		path.delete();
	}

	/**
	 * Makes the data loader forget its copy of the document, so that its
	 * records are read again (from the user's folder, where it is saved).
	 */
	public void dispatch(ByteSource document, boolean reload, int mode) {
		// Without reload the call does nothing.
		if (reload) {
			ResourceLoader.flush(document);
		}
	}

	/**
	 * Stores text, the dump of a record, in the document as the record
	 * named record (in place of the name it was dumped under).
	 *
	 * @return false if the document could not be written
	 */
	public boolean dispatchRecord(ByteSource document, ByteSource record, ByteSource text, int mode) {
		LinkedHashMap<String, String> records = records(document);
		String dump = text.toString();
		// text must hold an '='; everything from its first '=' is kept after the new name. For
		// example, record "score" with text "[player=[hp=3]]" is stored as "[score=[hp=3]]". A
		// record already stored keeps its place, and a new one goes last.
		records.put(record.toString(), '[' + record.toString() + dump.substring(dump.indexOf('=')));
		StringBuilder all = new StringBuilder();
		for (String entry : records.values()) {
			all.append(entry).append('\n');
		}
		// The folder is made again in case it was removed since construction; a failed write shows
		// in written.
		new File(folder).mkdirs();
		ByteSource path = file(document);
		ByteSource content = ByteSource.of(all.toString());
		boolean written = PacketCodec.writeFile(path, content);
		path.delete();
		content.delete();
		// This is flushed even when the write failed, so the loader reads the file as it now is.
		ResourceLoader.flush(document);
		if (lastRecord != null) {
			lastRecord.delete();
		}
		// record stays the caller's. A copy is kept, and the previous copy is deleted above.
		lastRecord = record.copy();
		return written;
	}

	/** @return the names of the records stored in the document (the caller's) */
	public ObjectList names(ByteSource document) {
		ObjectList names = ObjectList.obtain();
		for (String name : records(document).keySet()) {
			names.add(ByteSource.of(name));
		}
		return names;
	}

	/** @return a copy of the name of the record stored last, or null */
	public ByteSource getPointerKey() {
		// Each call returns a new copy, which the caller owns.
		return lastRecord == null ? null : lastRecord.copy();
	}

	private ByteSource file(ByteSource document) {
		// For example, folder "save/" and document "slot1" give "save/slot1.txt".
		return ByteSource.of(folder + document + ".txt");
	}

	/** @return the top-level "[name=...]" records of the saved document, by name */
	private LinkedHashMap<String, String> records(ByteSource document) {
		LinkedHashMap<String, String> records = new LinkedHashMap<String, String>();
		ByteSource path = file(document);
		ByteSource saved = PacketCodec.readFile(path);
		path.delete();
		// With no saved text, there are no records.
		String text = saved == null ? "" : saved.toString();
		int at = 0;
		// Each pass takes one record from its '[' to the matching ']'; any text between records is
		// skipped.
		while ((at = text.indexOf('[', at)) >= 0) {
			int start = at;
			int depth = 0;
			do {
				char c = text.charAt(at++);
				if (c == '[') {
					depth++;
				} else if (c == ']') {
					depth--;
				} else if (c == '=' && text.substring(at).trim().startsWith("\"")) {
					// a text runs to the quote that a closing bracket follows, as the data loader reads it
					at = text.indexOf('"', at);
					do {
						at = text.indexOf('"', at + 1);
					} while (at >= 0 && !text.substring(at + 1).trim().startsWith("]"));
					// An unclosed text ends the scan. depth is still above 0 there, so the record
					// is left out below.
					if (at < 0) {
						break;
					}
					at++;
				}
			} while (depth > 0 && at < text.length());
			if (depth > 0) {
				break; // an unfinished record at the end is left out
			}
			String entry = text.substring(start, at);
			// The name is what lies between '[' and the first '=', trimmed. A later record of the
			// same name replaces the earlier one but keeps the earlier one's place.
			records.put(entry.substring(1, entry.indexOf('=')).trim(), entry);
		}
		return records;
	}
}
