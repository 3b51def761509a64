package neat.core.data;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.Deletable;
import neat.system.ObjectPool;
import neat.system.input.DataBuffer;
import neat.system.Poolable;

/**
 * Reads records from data documents, in the form StructureWriter writes:
 * a document is a row of named records "[name=[class=...][field=value]...]";
 * a value is a number or flag, a "text", or a nested record, reference or
 * list in brackets. A nested value that names no class is made of its
 * field's type (of a list's _default type). Each record is made by its
 * class's newShadow() (obtain() for references), and finish() is called on
 * it once its fields are filled.
 *
 * A document is parsed once and kept by name until flush(); load() and
 * references (neat.crypt.dump.Handle) make a new record from it each time.
 * A document that is not kept yet is read as "path/name.txt" of the
 * loader's paths by the pack loader (neat.system.input.ResourceLoader).
 */
public class ResourceLoader implements Poolable {

	private static ObjectPool pool = new ObjectPool(ResourceLoader.class);

	/** the parsed documents, by name */
	private static final HashMap<String, LinkedHashMap<String, Entry>> documents = new HashMap<String, LinkedHashMap<String, Entry>>();

	private static ResourceLoader instance = null;

	private final ArrayList<String> paths = new ArrayList<String>();

	public static ResourceLoader create() {
		return (ResourceLoader) pool.obtain();
	}

	/** @return the loader that references read their documents with */
	public static synchronized ResourceLoader getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	/** Adds a folder (or class path folder) that documents are looked for in. */
	public void addPath(ByteSource path) {
		paths.add(path.toString());
	}

	/** Forgets the parsed document of that name. */
	public static synchronized void flush(ByteSource documentName) {
		documents.remove(documentName.toString());
	}

	/**
	 * Makes the record recordName of the document documentName.
	 *
	 * @param documentText the text of the document, or null to use the kept
	 *            document or read it from the paths
	 * @return the new record, or null if the document has no record of that name
	 */
	public Shadow load(ByteSource documentName, ByteSource documentText, ByteSource recordName) {
		if (documentText != null) {
			parse(documentName.toString(), documentText.toString());
		}
		Entry entry = find(documentName, recordName);
		return entry == null ? null : entry.create();
	}

	/** @return the entry recordName of the document, or null if there is none */
	public Entry find(ByteSource documentName, ByteSource recordName) {
		if (documentName == null) {
			return null;
		}
		LinkedHashMap<String, Entry> document = document(documentName.toString());
		return document == null ? null : document.get(recordName.toString());
	}

	private LinkedHashMap<String, Entry> document(String name) {
		synchronized (ResourceLoader.class) {
			LinkedHashMap<String, Entry> document = documents.get(name);
			if (document != null) {
				return document;
			}
		}
		for (int i = 0; i < paths.size(); i++) {
			String text = read(paths.get(i) + name + ".txt");
			if (text != null) {
				return parse(name, text);
			}
		}
		return null;
	}

	/** @return the text of the document at path, read by the pack loader (class path, then file), or null */
	private static String read(String path) {
		neat.system.input.ResourceLoader packs = neat.system.input.ResourceLoader.getInstance();
		ByteSource name = ByteSource.of(path);
		packs.start(name, true, false, false, null, null, null);
		DataBuffer data = packs.getResource(name);
		name.delete();
		packs.delete();
		if (data == null) {
			return null;
		}
		String text = new String(data.bytes(), 0, data.length(), StandardCharsets.ISO_8859_1);
		data.delete();
		return text;
	}

	private static LinkedHashMap<String, Entry> parse(String name, String text) {
		Parser parser = new Parser(name, text);
		ArrayList<Entry> entries = parser.members();
		if (parser.at < text.length()) {
			throw parser.error();
		}
		LinkedHashMap<String, Entry> document = new LinkedHashMap<String, Entry>();
		for (int i = 0; i < entries.size(); i++) {
			document.put(entries.get(i).name, entries.get(i));
		}
		synchronized (ResourceLoader.class) {
			documents.put(name, document);
		}
		return document;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		paths.clear();
	}

	/** A "[name=value]" of a document: a text, or the members of a nested value. */
	public static final class Entry {

		final String document;
		final String name;
		/** the value, if it is a text */
		String text = null;
		/** the members, if the value is a nested record, reference or list */
		ArrayList<Entry> members = null;

		Entry(String document, String name) {
			this.document = document;
			this.name = name;
		}

		/** @return a new record made from the entry */
		public Shadow create() {
			Object made = members == null ? null : build(this, Shadow.class);
			if (!(made instanceof Shadow)) {
				throw new RuntimeException("not a record: " + document + ':' + name);
			}
			ByteSource recordName = ByteSource.of(name);
			((Shadow) made).setName(recordName);
			recordName.delete();
			return (Shadow) made;
		}
	}

	/** @return a new object of the entry's class (else of type) with its members filled */
	static Object build(Entry entry, Class type) {
		int first = 0;
		if (entry.members.size() > 0 && entry.members.get(0).name.equals("class")) {
			type = classOf(entry.members.get(0));
			first = 1;
		}
		Object made = make(type, entry);
		if (made instanceof Handle) {
			ByteSource document = ByteSource.of(entry.document);
			((Handle) made).setDocument(document);
			document.delete();
		}
		for (int i = first; i < entry.members.size(); i++) {
			Entry member = entry.members.get(i);
			if (made instanceof DumpList) {
				((DumpList) made).put(ByteSource.of(member.name), value(member, entryType(type)));
			} else {
				fill(made, member);
			}
		}
		if (made instanceof Shadow) {
			((Shadow) made).finish();
		} else if (made instanceof Handle) {
			((Handle) made).finish();
		}
		return made;
	}

	private static Class classOf(Entry entry) {
		try {
			return Class.forName(entry.text);
		} catch (ClassNotFoundException | RuntimeException e) {
			throw new RuntimeException("no class " + entry.text + " in " + entry.document, e);
		}
	}

	/** @return a new object made by the class's own newShadow(), else its obtain() */
	private static Object make(Class type, Entry entry) {
		for (String factory : new String[] { "newShadow", "obtain" }) {
			try {
				Method method = type.getDeclaredMethod(factory);
				if (Modifier.isStatic(method.getModifiers())) {
					method.setAccessible(true);
					return method.invoke(null);
				}
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(type.getName(), e);
			}
		}
		throw new RuntimeException("no record class for " + entry.document + ':' + entry.name + " (" + type.getName() + ')');
	}

	/** @return the type of a list's entries: the type of its _default field */
	private static Class entryType(Class listType) {
		try {
			return listType.getField("_default").getType();
		} catch (NoSuchFieldException e) {
			return Shadow.class;
		}
	}

	private static Object value(Entry entry, Class type) {
		if (entry.members != null) {
			return build(entry, type);
		}
		return ByteSource.of(entry.text);
	}

	private static void fill(Object target, Entry member) {
		Field field;
		try {
			field = target.getClass().getField(member.name);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException("no field " + member.name + " in " + target.getClass().getName() + " (" + member.document + ')');
		}
		Class type = field.getType();
		String text = member.text;
		try {
			if (!type.isPrimitive()) {
				Object old = field.get(target);
				if (old instanceof Deletable) {
					((Deletable) old).delete();
				}
				field.set(target, value(member, type));
			} else if (text == null) {
				throw new RuntimeException("no value for " + member.name + " (" + member.document + ')');
			} else if (type == boolean.class) {
				field.setBoolean(target, Boolean.parseBoolean(text));
			} else if (type == char.class) {
				field.setChar(target, text.charAt(0));
			} else if (type == byte.class) {
				field.setByte(target, Byte.parseByte(text));
			} else if (type == short.class) {
				field.setShort(target, Short.parseShort(text));
			} else if (type == int.class) {
				field.setInt(target, Integer.parseInt(text));
			} else if (type == long.class) {
				field.setLong(target, Long.parseLong(text));
			} else if (type == float.class) {
				field.setFloat(target, Float.parseFloat(text));
			} else {
				field.setDouble(target, Double.parseDouble(text));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(member.name, e);
		}
	}

	/** Splits a document into its entries. */
	private static final class Parser {

		final String document;
		final String text;
		int at = 0;

		Parser(String document, String text) {
			this.document = document;
			this.text = text;
		}

		RuntimeException error() {
			return new RuntimeException("bad data at " + at + " of " + document);
		}

		private void skipSpace() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}

		/** @return the "[name=value]" entries up to a closing bracket or the end */
		ArrayList<Entry> members() {
			ArrayList<Entry> members = new ArrayList<Entry>();
			for (skipSpace(); at < text.length() && text.charAt(at) == '['; skipSpace()) {
				int equals = text.indexOf('=', at);
				if (equals < 0) {
					throw error();
				}
				Entry entry = new Entry(document, text.substring(at + 1, equals).trim());
				at = equals + 1;
				skipSpace();
				if (at < text.length() && text.charAt(at) == '"') {
					// the text ends at the quote that the closing bracket follows
					int end = at;
					do {
						end = text.indexOf('"', end + 1);
						if (end < 0) {
							throw error();
						}
					} while (!text.substring(end + 1).trim().startsWith("]"));
					entry.text = text.substring(at + 1, end);
					at = end + 1;
					skipSpace();
				} else if (at < text.length() && text.charAt(at) != '[' && text.charAt(at) != ']') {
					int end = text.indexOf(']', at);
					if (end < 0) {
						throw error();
					}
					entry.text = text.substring(at, end).trim();
					at = end;
				} else {
					entry.members = members();
				}
				if (at >= text.length() || text.charAt(at) != ']') {
					throw error();
				}
				at++;
				members.add(entry);
			}
			return members;
		}
	}
}
