package neat.crypt;

/**
 * Conversions between values and their text form (ByteSource).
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
			} else if (c == '%' && i + 2 < text.length()
					&& Character.digit(text.charAt(i + 1), 16) >= 0
					&& Character.digit(text.charAt(i + 2), 16) >= 0) {
				c = (char) (Character.digit(text.charAt(i + 1), 16) * 16 + Character.digit(text.charAt(i + 2), 16));
				i += 2;
			}
			out.append(c);
		}
		return out.build();
	}
}
