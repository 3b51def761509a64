package neat.crypt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between values and their text form (ByteSource), and the
 * text files the tools save and load.
 */
public class PacketCodec {

	public static ByteSource valueOf(boolean value) {
		return ByteSource.of(String.valueOf(value));
	}

	public static ByteSource valueOf(char value) {
		return ByteSource.of(value);
	}

	public static ByteSource valueOf(long value) {
		return ByteSource.of(String.valueOf(value));
	}

	public static ByteSource valueOf(float value) {
		return ByteSource.of(String.valueOf(value));
	}

	public static ByteSource valueOf(double value) {
		return ByteSource.of(String.valueOf(value));
	}

	public static ByteSource fromInt(int value) {
		return valueOf(value);
	}

	public static ByteSource fromIndex(int value) {
		return valueOf(value);
	}

	public static ByteSource encode(int value) {
		return valueOf(value);
	}

	public static ByteSource fromLong(long value) {
		return valueOf(value);
	}

	public static ByteSource fromChar(char value) {
		return valueOf(value);
	}

	public static ByteSource fromBoolean(boolean value) {
		return valueOf(value);
	}

	public static ByteSource toText(Object value) {
		return ByteSource.of(String.valueOf(value));
	}

	/**
	 * @return the decimal number text holds (an optional minus sign and
	 *         digits), or fallback if text is null or not such a number
	 */
	public static long parseLong(ByteSource text, long fallback) {
		if (text == null || text.length() == 0) {
			return fallback;
		}
		try {
			return Long.parseLong(text.toString());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public static long toLong(ByteSource text, long fallback) {
		return parseLong(text, fallback);
	}

	public static long toLong(ByteSource text) {
		return parseLong(text, 0);
	}

	/** @return the decimal int text holds, or fallback (also when it does not fit an int) */
	public static int parseInt(ByteSource text, int fallback) {
		long value = parseLong(text, Long.MIN_VALUE);
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
			return fallback;
		}
		return (int) value;
	}

	public static int toInt(ByteSource text, int fallback) {
		return parseInt(text, fallback);
	}

	public static int decode(ByteSource text, int fallback) {
		return parseInt(text, fallback);
	}

	/** @return the decimal number text holds, as in 1.5 or -2, or fallback */
	public static float parseFloat(ByteSource text, float fallback) {
		if (text == null || text.length() == 0) {
			return fallback;
		}
		try {
			return Float.parseFloat(text.toString());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** @return true for "true", false for "false", fallback for anything else */
	public static boolean parseBoolean(ByteSource text, boolean fallback) {
		if (text == null) {
			return fallback;
		}
		String value = text.toString();
		if (value.equals("true")) {
			return true;
		}
		if (value.equals("false")) {
			return false;
		}
		return fallback;
	}

	/**
	 * Cuts text at every separator: n separators give n + 1 pieces, some of
	 * them maybe empty. The list and its pieces are the caller's to delete.
	 *
	 * @return the pieces in order, or null if text is null
	 */
	public static ObjectList split(ByteSource text, char separator) {
		if (text == null) {
			return null;
		}
		ObjectList pieces = ObjectList.obtain();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) >= 0) {
			pieces.add(text.substring(start, end));
			start = end + 1;
		}
		pieces.add(text.substring(start));
		return pieces;
	}

	public static ObjectList parseList(ByteSource text, char separator) {
		return split(text, separator);
	}

	/** @return prefix followed by name; a copy of name if there is no prefix */
	public static ByteSource join(ByteSource name, ByteSource prefix) {
		if (prefix == null) {
			return name.copy();
		}
		return prefix.concat(name);
	}

	public static ByteSource combine(ByteSource name, ByteSource prefix) {
		return join(name, prefix);
	}

	public static ByteSource resolve(ByteSource name, ByteSource prefix) {
		return join(name, prefix);
	}

	/** @return the date and time now, as 20240131-235959, for file names */
	public static ByteSource timestamp() {
		return ByteSource.of(new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()));
	}

	/** @return the text of the file at path, one character per byte, or null if it can't be read */
	public static ByteSource readFile(ByteSource path) {
		try {
			byte[] bytes = Files.readAllBytes(Paths.get(path.toString()));
			return ByteSource.of(new String(bytes, StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes text to the file at path, one byte per character. @return false if it can't be written */
	public static boolean writeFile(ByteSource path, ByteSource text) {
		try {
			Files.write(Paths.get(path.toString()), text.toString().getBytes(StandardCharsets.ISO_8859_1));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** @return the first count bytes of data, each as two hex digits */
	public static ByteSource encode(byte[] data, int count) {
		char[] out = new char[count * 2];
		for (int i = 0; i < count; i++) {
			out[2 * i] = Character.forDigit((data[i] >> 4) & 0xF, 16);
			out[2 * i + 1] = Character.forDigit(data[i] & 0xF, 16);
		}
		return ByteSource.of(out);
	}

	/** @return the exception and its stack trace, as printStackTrace writes them */
	public static ByteSource describe(Throwable exception) {
		StringWriter out = new StringWriter();
		exception.printStackTrace(new PrintWriter(out));
		return ByteSource.of(out.toString());
	}

	/** @return the operating system and Java version the program runs on */
	public static ByteSource platformInfo() {
		return ByteSource.of(System.getProperty("os.name") + ' ' + System.getProperty("os.version") + ' '
				+ System.getProperty("os.arch") + ", Java " + System.getProperty("java.version"));
	}

	/** @return name with each character written as four hex digits */
	public static ByteSource encodeName(ByteSource name) {
		ReportBuilder out = ReportBuilder.obtain();
		for (int i = 0; i < name.length(); i++) {
			String hex = Integer.toHexString(name.charAt(i));
			for (int pad = hex.length(); pad < 4; pad++) {
				out.append('0');
			}
			out.append(hex);
		}
		return out.build();
	}

	/** @return text with "+" read as a space and "%XX" as the character XX */
	public static ByteSource decodeUrl(ByteSource text) {
		ReportBuilder out = ReportBuilder.obtain();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '+') {
				c = ' ';
			} else if (c == '%' && i + 2 < text.length()) {
				int high = Character.digit(text.charAt(i + 1), 16);
				int low = Character.digit(text.charAt(i + 2), 16);
				if (high >= 0 && low >= 0) {
					c = (char) (high * 16 + low);
					i += 2;
				}
			}
			out.append(c);
		}
		return out.build();
	}
}
