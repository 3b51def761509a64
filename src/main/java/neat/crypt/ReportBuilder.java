package neat.crypt;

import java.util.Arrays;

import neat.geom.Fixed;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * A pooled text builder. toByteSource() gives a copy of the text so far;
 * build() gives the text and hands the builder back to its pool.
 */
public class ReportBuilder implements Poolable {

	private static ObjectPool pool = new ObjectPool(ReportBuilder.class);

	private char[] chars = new char[64];
	private int length = 0;

	public static ReportBuilder obtain() {
		return (ReportBuilder) pool.obtain();
	}

	public static ReportBuilder create() {
		return obtain();
	}

	private void ensure(int extra) {
		if (length + extra > chars.length) {
			chars = Arrays.copyOf(chars, Math.max(length + extra, chars.length * 2));
		}
	}

	public ReportBuilder append(String text) {
		ensure(text.length());
		text.getChars(0, text.length(), chars, length);
		length += text.length();
		return this;
	}

	/** Appends text; null appends nothing (an unset value is written as an empty field). */
	public ReportBuilder append(ByteSource text) {
		if (text == null) {
			return this;
		}
		ensure(text.length());
		for (int i = 0; i < text.length(); i++) {
			chars[length++] = text.charAt(i);
		}
		return this;
	}

	public ReportBuilder append(char c) {
		ensure(1);
		chars[length++] = c;
		return this;
	}

	public ReportBuilder append(long value) {
		return append(Long.toString(value));
	}

	public ReportBuilder appendString(String text) {
		return append(text);
	}

	public ReportBuilder appendText(String text) {
		return append(text);
	}

	public ReportBuilder appendText(ByteSource text) {
		return append(text);
	}

	public ReportBuilder appendBytes(ByteSource text) {
		return append(text);
	}

	public ReportBuilder appendKey(String key) {
		return append(key);
	}

	public ReportBuilder writeKey(String key) {
		return append(key);
	}

	/** Appends the text of another builder, which stays as it is. */
	public ReportBuilder appendBuilder(ReportBuilder other) {
		ensure(other.length);
		System.arraycopy(other.chars, 0, chars, length, other.length);
		length += other.length;
		return this;
	}

	/** Appends the value in decimals, as in 1.5 */
	public ReportBuilder appendFixed(Fixed value) {
		return append(value.toString());
	}

	/** Appends true or false, the text PacketCodec.parseBoolean reads. */
	public ReportBuilder appendBoolean(boolean value) {
		return append(value ? "true" : "false");
	}

	public ReportBuilder appendFlag(boolean value) {
		return appendBoolean(value);
	}

	public ReportBuilder appendChar(char c) {
		return append(c);
	}

	public ReportBuilder appendInt(int value) {
		return append(value);
	}

	public ReportBuilder appendLong(long value) {
		return append(value);
	}

	public ReportBuilder appendNumber(long value) {
		return append(value);
	}

	public ReportBuilder writeInt(int value) {
		return append(value);
	}

	public ReportBuilder writeLong(long value) {
		return append(value);
	}

	public ReportBuilder appendValue(long value) {
		return append(value);
	}

	public ReportBuilder appendValue(ByteSource text) {
		return append(text);
	}

	/** Appends the key of an image (a glyph the report's text shows). */
	public ReportBuilder addImage(ByteSource key) {
		return append(key);
	}

	public ReportBuilder addCount(int count) {
		return appendInt(count);
	}

	public int length() {
		return length;
	}

	/** Cuts the text to the given length. */
	public void setLength(int length) {
		this.length = length;
	}

	public void reset() {
		length = 0;
	}

	public ByteSource toByteSource() {
		return ByteSource.of(Arrays.copyOf(chars, length));
	}

	public ByteSource toSource() {
		return toByteSource();
	}

	/** @return the text; the builder goes back to its pool */
	public ByteSource build() {
		ByteSource text = toByteSource();
		delete();
		return text;
	}

	public ByteSource finish() {
		return build();
	}

	public String toString() {
		return new String(chars, 0, length);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		length = 0;
	}

	public void recycle() {
	}
}
