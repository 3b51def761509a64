package app.effect;

import neat.crypt.ByteSource;
import neat.system.ObjectPool;

public class MortarTower extends CannonTower {
	public static final ByteSource loaderKey = ByteSource.of(decodeString(toCharArray3("@\"\u001D\u007F6_")));

	private static Class loadedClass2;
	private static String className2 = decodeString(toCharArray3("L=\u001F%2K+\nh#\u0003\u0000\u0000y#L?;d H?"));

	private static ObjectPool loader2 = new ObjectPool(
			loadedClass2 != null ? loadedClass2 : (loadedClass2 = loadClass8(className2)));

	public static void registerType2() {
		register(loaderKey, loader2);
	}

	protected void onRelease() {
		loader2.free(this);
	}

	static Class loadClass8(String s) {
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
				xor = 45;
				break;
			case 1:
				xor = 77;
				break;
			case 2:
				xor = 111;
				break;
			case 3:
				xor = 11;
				break;
			default:
				xor = 87;
				break;
			}
			buf[i] = (char) (buf[i] ^ xor);
		}
		return new String(buf).intern();
	}

	// Single-character constants carry an extra XOR on their only character
	private static char[] toCharArray3(final String s) {
		char[] str = s.toCharArray();
		for (int l = str.length; l < 2; l++) {
			str[0] = (char) (str[0] ^ 0x57);
		}
		return str;
	}
}
