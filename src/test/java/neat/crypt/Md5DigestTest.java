/*
 * Compares Md5Digest with the platform MD5 from java.security.MessageDigest, feeding the same
 * bytes in two pieces at several lengths. It also runs main with standard input and output swapped
 * for byte streams, and expects the input's length and digest printed as two lines.
 */
package neat.crypt;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

public class Md5DigestTest {

	/**
	 * Formats a 16-byte digest as 32 lowercase hex digits: signum 1 keeps a set high bit from
	 * making the number negative, and %032x keeps leading zeros.
	 */
	private static String hex(byte[] digest) {
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void digestsTextInPiecesAsTheStandardMd5Does() throws Exception {
		byte[] text = new byte[200];
		for (int i = 0; i < text.length; i++) {
			text[i] = (byte) (i * 7);
		}
		Md5Digest md5 = new Md5Digest();
		// These lengths sit on MD5's padding edges: 55 bytes still leave room for the length field
		// in one 64-byte block, while 56 need a second block.
		for (int length : new int[] { 0, 3, 55, 56, 64, 200 }) {
			// One instance serves every length, so reset must clear all state left by the previous
			// message.
			md5.reset();
			md5.updateRange(text, 0, Math.min(length, 10));
			if (length > 10) {
				md5.updateRange(text, 10, length - 10);
			}
			byte[] digest = new byte[16];
			md5.finish(digest);
			MessageDigest expected = MessageDigest.getInstance("MD5");
			expected.update(text, 0, length);
			assertEquals("length " + length, hex(expected.digest()), hex(digest));
		}
	}

	@Test
	public void commandLinePrintsLengthAndDigestOfItsInput() throws Exception {
		// The real streams are saved first and restored in finally, so a failing main cannot leave
		// them redirected for later tests.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("hello world".getBytes("US-ASCII")));
			System.setOut(new PrintStream(printed, true));
			Md5Digest.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Carriage returns are stripped so the check does not depend on the platform's line
		// separator.
		assertEquals("length: 11\nmd5: 5eb63bbbe01eeed093cb22bb8f5acdc3\n", printed.toString().replace("\r", ""));
	}
}
