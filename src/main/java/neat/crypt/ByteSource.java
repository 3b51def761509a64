package neat.crypt;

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

	private static ByteSource obtain(char[] source, int offset, int count) {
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
		return obtain(text.toCharArray(), 0, text.length());
	}

	public static ByteSource of(char c) {
		return obtain(new char[] { c }, 0, 1);
	}

	public static ByteSource of(char[] text) {
		return obtain(text, 0, text.length);
	}

	public static ByteSource fromString(String text) {
		return of(text);
	}

	public static ByteSource fromString(char c) {
		return of(c);
	}

	public static ByteSource empty() {
		return obtain(new char[0], 0, 0);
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

	public ByteSource substring(int begin) {
		return substring(begin, length);
	}

	public ByteSource substring(int begin, int end) {
		if (begin < 0 || end > length || begin > end) {
			throw new StringIndexOutOfBoundsException(begin);
		}
		return obtain(chars, begin, end - begin);
	}

	public ByteSource copy() {
		return obtain(chars, 0, length);
	}

	public ByteSource duplicate() {
		return copy();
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
