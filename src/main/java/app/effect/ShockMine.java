package app.effect;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;

public class ShockMine extends Mine {
	public static final ByteSource triggerSound2 = ByteSource.of(decodeString(toCharArray4("S{&WtMz'Q")));

	public static void registerType3() {
		register(triggerSound2, loader3);
	}

	protected void onRelease() {
		loader3.free(this);
	}

	static Class loadClass9(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Undoes the rotating per-character XOR applied to string constants
	private static String decodeString(char[] buf) {
		int xor = 0;
		for (int i = 0, l = buf.length; i < l; i++) {
			switch (i % 5) {
			case 0:
				xor = 32;
				break;
			case 1:
				xor = 19;
				break;
			case 2:
				xor = 73;
				break;
			case 3:
				xor = 52;
				break;
			default:
				xor = 31;
				break;
			}
			buf[i] = (char) (buf[i] ^ xor);
		}
		return new String(buf).intern();
	}

	// Single-character constants carry an extra XOR on their only character
	private static char[] toCharArray4(final String s) {
		char[] str = s.toCharArray();
		for (int l = str.length; l < 2; l++) {
			str[0] = (char) (str[0] ^ 0x1F);
		}
		return str;
	}

	private static Class loadedClass3;
	private static String className3 = decodeString(toCharArray4("Ac9\u001AzFu,Wk\u000E@![|K^ Zz"));
	private static ObjectPool loader3 = new ObjectPool(
			loadedClass3 != null ? loadedClass3 : (loadedClass3 = loadClass9(className3)));
}
