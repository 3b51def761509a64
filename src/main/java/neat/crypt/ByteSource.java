package neat.crypt;

import java.util.Arrays;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The text type of the program: a pooled, unchangeable run of 8-bit
 * characters, used for names, keys and messages. Every factory and every
 * method that makes a new ByteSource hands out one to be given back with
 * delete(). Two ByteSources are equal when they hold the same characters.
 */
public class ByteSource implements Poolable {

	private static ObjectPool pool = new ObjectPool(ByteSource.class);

	private char[] chars = new char[16];
	private int length = 0;
	private int hash = 0;

	private static ByteSource make(char[] source, int offset, int count) {
		ByteSource text = (ByteSource) pool.obtain();
		if (text.chars.length < count) {
			text.chars = new char[count];
		}
		System.arraycopy(source, offset, text.chars, 0, count);
		text.length = count;
		text.hash = 0;
		return text;
	}

	public static ByteSource of(String text) {
		return make(text.toCharArray(), 0, text.length());
	}

	public static ByteSource of(char c) {
		return make(new char[] { c }, 0, 1);
	}

	public static ByteSource of(char[] text) {
		return make(text, 0, text.length);
	}

	public static ByteSource fromString(String text) {
		return of(text);
	}

	public static ByteSource fromString(char c) {
		return of(c);
	}

	public static ByteSource from(String text) {
		return of(text);
	}

	public static ByteSource create(String text) {
		return of(text);
	}

	public static ByteSource empty() {
		return make(new char[0], 0, 0);
	}

	public int length() {
		return length;
	}

	public char charAt(int index) {
		if (index >= length) {
			throw new StringIndexOutOfBoundsException(index);
		}
		return chars[index];
	}

	public int indexOf(char c) {
		return indexOf(c, 0);
	}

	public int indexOf(char c, int from) {
		for (int i = Math.max(from, 0); i < length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(int c, int from) {
		return indexOf((char) c, from);
	}

	public int indexOfChar(int c, int from) {
		return indexOf(c, from);
	}

	public int lastIndexOf(char c) {
		for (int i = length - 1; i >= 0; i--) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(ByteSource text) {
		return indexOf(text, 0);
	}

	/** @return the first index from from on where text stands, or -1 */
	public int indexOf(ByteSource text, int from) {
		for (int i = Math.max(from, 0); i + text.length <= length; i++) {
			if (regionMatches(i, text)) {
				return i;
			}
		}
		return -1;
	}

	public int find(ByteSource text) {
		return indexOf(text, 0);
	}

	private boolean regionMatches(int offset, ByteSource text) {
		for (int j = 0; j < text.length; j++) {
			if (chars[offset + j] != text.chars[j]) {
				return false;
			}
		}
		return true;
	}

	public boolean startsWith(ByteSource prefix) {
		return prefix.length <= length && regionMatches(0, prefix);
	}

	public boolean endsWith(ByteSource suffix) {
		return suffix.length <= length && regionMatches(length - suffix.length, suffix);
	}

	/** Compares the characters one by one; a text that is the start of the other comes first. */
	public int compareTo(ByteSource other) {
		int common = Math.min(length, other.length);
		for (int i = 0; i < common; i++) {
			if (chars[i] != other.chars[i]) {
				return chars[i] - other.chars[i];
			}
		}
		return length - other.length;
	}

	public ByteSource substring(int begin) {
		return substring(begin, length);
	}

	public ByteSource substring(int begin, int end) {
		if (begin < 0 || end > length || begin > end) {
			throw new StringIndexOutOfBoundsException(begin);
		}
		return make(chars, begin, end - begin);
	}

	public ByteSource slice(int begin, int end) {
		return substring(begin, end);
	}

	public ByteSource tail(int begin) {
		return substring(begin);
	}

	/** @return this text followed by other */
	public ByteSource concat(ByteSource other) {
		char[] joined = Arrays.copyOf(chars, length + other.length);
		System.arraycopy(other.chars, 0, joined, length, other.length);
		return make(joined, 0, joined.length);
	}

	public ByteSource copy() {
		return make(chars, 0, length);
	}

	public ByteSource duplicate() {
		return copy();
	}

	public ByteSource create() {
		return copy();
	}

	public ByteSource obtain() {
		return copy();
	}

	public ByteSource retain() {
		return copy();
	}

	public ByteSource createSource() {
		return copy();
	}

	/** @return a copy (a record's text: an image key, an effect name) */
	public ByteSource toBytes() {
		return copy();
	}

	public ByteSource newHandle() {
		return copy();
	}

	/** @return a copy to be kept as a map key */
	public ByteSource toKey() {
		return copy();
	}

	public ByteSource getKey() {
		return toKey();
	}

	/**
	 * Writes count characters from start on into out, one byte each.
	 *
	 * @return the index in out after the last byte written
	 */
	public int copyTo(int start, int count, byte[] out, int offset) {
		for (int i = 0; i < count; i++) {
			out[offset++] = (byte) chars[start + i];
		}
		return offset;
	}

	public int getBytes(int start, int count, byte[] out, int offset) {
		return copyTo(start, count, out, offset);
	}

	/** @return the bytes the text takes, one per character */
	public int memorySize() {
		return length;
	}

	public boolean equals(Object other) {
		if (!(other instanceof ByteSource)) {
			return false;
		}
		ByteSource text = (ByteSource) other;
		return text.length == length && regionMatches(0, text);
	}

	public int hashCode() {
		if (hash == 0) {
			for (int i = 0; i < length; i++) {
				hash = 31 * hash + chars[i];
			}
		}
		return hash;
	}

	public String toString() {
		return new String(chars, 0, length);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	/** Keeps the characters: a text read again right after its delete() still holds them. */
	public void recycle() {
	}
}
