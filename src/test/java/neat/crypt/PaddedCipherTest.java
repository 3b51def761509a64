/*
 * Checks the block cipher's round trip, its length rules and its refusals. A sealed buffer is a
 * 4-byte header holding the plain length, followed by the body padded to whole blocks of the size
 * given to obtain(). Each test frees its keys and the cipher when it ends.
 */
package neat.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PaddedCipherTest {

	/**
	 * The message is 54 bytes, so it is not a whole number of 16-byte blocks.
	 */
	private final byte[] message = "a message of some length, not a whole number of blocks".getBytes();

	@Test
	public void encryptThenDecryptGivesTheMessageBack() {
		PaddedCipher cipher = PaddedCipher.obtain(16);
		ByteSource key = ByteSource.of("secret");
		byte[] sealed = new byte[cipher.paddedLength(message, message.length)];
		// 54 bytes pad up to four 16-byte blocks, 64 bytes, plus the 4-byte header.
		assertEquals(4 + 64, sealed.length);
		assertTrue(cipher.encrypt(key, message, message.length, sealed));
		// The body starts after the header at offset 4, and it must not match the plain bytes.
		assertFalse(Arrays.equals(message, Arrays.copyOfRange(sealed, 4, 4 + message.length)));
		assertEquals(message.length, cipher.decodeLength(sealed));

		byte[] opened = new byte[message.length];
		assertTrue(cipher.decrypt(key, sealed, opened));
		assertArrayEquals(message, opened);

		ByteSource other = ByteSource.of("secreT");
		// Decrypting with a key that differs in one letter still returns true and only yields
		// other bytes, so the result reports size checks and does not show the key was right.
		assertTrue(cipher.decrypt(other, sealed, opened));
		assertFalse(Arrays.equals(message, opened));
		key.delete();
		other.delete();
		cipher.delete();
	}

	@Test
	public void anEmptyMessageEncryptsIntoItsPaddedLengthAndDecryptsBack() {
		PaddedCipher cipher = PaddedCipher.obtain(16);
		ByteSource key = ByteSource.of("secret");
		byte[] sealed = new byte[cipher.paddedLength(new byte[0], 0)];
		assertTrue(cipher.encrypt(key, new byte[0], 0, sealed));
		assertEquals(0, cipher.decodeLength(sealed));
		assertTrue(cipher.decrypt(key, sealed, new byte[0]));
		key.delete();
		cipher.delete();
	}

	@Test
	public void refusesOutputTooSmallAndCutInput() {
		PaddedCipher cipher = PaddedCipher.obtain(16);
		ByteSource key = ByteSource.of("secret");
		byte[] sealed = new byte[cipher.paddedLength(message, message.length)];
		// An output one byte short of paddedLength is refused.
		assertFalse(cipher.encrypt(key, message, message.length, new byte[sealed.length - 1]));
		cipher.encrypt(key, message, message.length, sealed);
		assertFalse(cipher.decrypt(key, sealed, new byte[message.length - 1]));
		// Cutting 10 bytes off the sealed input leaves a body shorter than the header promises, so
		// it is refused.
		assertFalse(cipher.decrypt(key, Arrays.copyOf(sealed, sealed.length - 10), new byte[message.length]));
		// A four-byte array with no body after its header gives -1.
		assertEquals(-1, cipher.decodeLength(new byte[] { 0, 0, 0, 1 }));
		key.delete();
		cipher.delete();
	}
}
