package neat.crypt;

import java.io.IOException;

/**
 * MD5 message digest (RFC 1321). A single digest context can be reset and
 * run through multiple times.
 */
public class Md5Digest {

	int[] state;
	long  byteCount;
	byte[] buffer;
	int[]	 words;

	private RoundFunction roundF;
	private RoundFunction roundG;
	private RoundFunction roundH;
	private RoundFunction roundI;

	private static String[]	messages;

	static {
		/* Decode the XOR-obfuscated message strings */
		StringBuffer buf = new StringBuffer("<xT\u000EN8'\u001A");
		char[] chars = buf.toString().toCharArray();
		for(int i = 0, j = chars.length; i < j; i++) { chars[i] = (char)(chars[i] ^ (
		i%5==0?0x50:i%5==1?0x1d:i%5==2?0x3a:i%5==3?0x69:0x3a));
		}
		String s0 = new String(chars).intern();
		buf = new StringBuffer("=y\u000FS\u001A");
		chars = buf.toString().toCharArray();
		for(int i = 0, j = chars.length; i < j; i++) { chars[i] = (char)(chars[i] ^ (
		i%5==0?0x50:i%5==1?0x1d:i%5==2?0x3a:i%5==3?0x69:0x3a));
		}
		String s1 = new String(chars).intern();
		messages = new String[] { s0, s1 };
	}

	/**
	 * Reset the digest to its default state, as if no processing had been
	 * performed.
	 */
	public void reset() {
		/* Set a(0), b(1), c(2) and d(3) */
		state[0] = 0x67452301;
		state[1] = 0xEFCDAB89 - 0xFFFFFFFF - 1;

		state[2] = 0x98BADCFE - 0xFFFFFFFF - 1;
		state[3] = 0x10325476;

		zeroAll( buffer );

		fillAllInts( words );

		byteCount = 0;
	}

	/**
	 * Update the digest with some data.
	 * @param data byte data
	 */
	public void update(byte[] data) {
		updateRange( data, 0, data.length );
	}

	/**
	 * Update the digest with some data.
	 * @param data byte data
	 * @param len length of data to process
	 */
	public void update(byte[] data, int len) {
		updateRange( data, 0, len );
	}

	/**
	 * Update the digest with some data.
	 * @param data byte data
	 * @param offset data offset to start from
	 * @param len length of data to process
	 */
	public void updateRange(byte[] data, int offset, int len) {
		int oldOffset = offset, llen = len;

		/* Get byte offset from bitCount */
		int off = ((int) byteCount) >>> 3 & 0x3f;

		/* Update bitCount */
		byteCount += len << 3;

		if (off != 0) {
			/* Calculate bytes to copy */
			int skip = off, copy = 64 - skip;

			if (llen < copy) {
				/* update left to next 512-bit offset */
				System.arraycopy(data, oldOffset, buffer, skip, llen);
				/* Nothing left to do, return. */
				return;
			}

			/* Update left to next 512-bit offset */
			System.arraycopy(data, oldOffset, buffer, skip, copy);
			transform();
			oldOffset += copy;
			llen -= copy;
		}

		/* Process full 64-byte blocks. */
		while (llen >= 64) {
			System.arraycopy(data, oldOffset, buffer, 0, 64);
			transform();
			oldOffset += 64;
			llen -= 64;
		}

		/* Keep what is still left for the next update. */
		System.arraycopy(data, oldOffset, buffer, 0, llen);
	}

	/**
	 * Finish digest calculation, copy result to the given array.
	 * @param digest array which receives the digest
	 */
	public void finish(byte[] digest) {
		int off = (int) (byteCount >>> 3 & 0x3f);
		int num = off;

		buffer[num++] = (byte) 0x80;
		int len = 63 - off;

		if (len < 8) {
			/* Padding won't fit to this page, we need two pages */
			zeroRange( buffer, num, len );
			transform();

			/* blank buffer */
			zeroRange( buffer, 0, 56 );
		} else {
			/* Padding fits to this page */
			zeroRange( buffer, num, len - 8 );
		}

		/* Set length to last 8 bytes of the buffer */
		int low32 = (int) byteCount;
		int high32 = (int) (byteCount >>> 32);

		writeWord(buffer, 56, low32);
		writeWord(buffer, 60, high32);

		transform();

		/* Return digest */
		writeWord(digest, 0, state[0]);
		writeWord(digest, 4, state[1]);
		writeWord(digest, 8, state[2]);
		writeWord(digest, 12, state[3]);

		zeroAll( buffer );
		/* remove sensitive information */
		fillAllInts( state );

		byteCount = 0;

		fillAllInts( words );
	}

	/** Reads standard input and prints its length and MD5 digest. */
	public static void main(String[] args) {
		byte[] buf = new byte[397];
		int len, len2 = 0;
		Md5Digest md5 = new Md5Digest();
		byte[] digest = new byte[16];

		try {
			while ((len = System.in.read(buf, 0, buf.length)) > 0) {
				md5.update(buf, len);
				len2 += len;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return;

		}

		md5.finish(digest);

		System.out.println(messages[0]+len2);
		System.out.println(messages[1]+toHex(digest));
	}

	private void zeroAll(byte[] data) { zeroRange(data, 0, data.length); }
	private void zeroRange(byte[] data, int offset, int length) { fillBytes( data, (byte)0, offset, length ); }

	private void fillBytes(byte[] buff, byte value, int offset, int length)
	{
		for (int c = offset, e = offset + length; c < e; c++) {
				buff[c] = value;
			}
	}

	private void fillAllInts(int[] buff) { fillInts(buff, 0, buff.length); }
	private void fillInts(int[] buff, int offset, int length) { fillIntRange( buff, 0, offset, length ); }

	private void fillIntRange(int[] buff, int value, int offset, int length)
	{
		for (int c = offset, e = offset + length; c < e; c++) {
				buff[c] = value;
			}
	}

	private int step(RoundFunction rnd, int a, int b, int c, int d, int x, int s)
	{
		a += rnd.round(b, c, d) + x;
		a = a << s | a >>> (32 - s); // = ROT(a, s);
		a += b;
		return a;
	}

	private void transform()
	{
		int[] words = new int[16];

		/* get values from buffer */
		for (int c = 0; c < 16; c++) {
			words[c] = readWord(buffer, 4 * c);
		}


		int a, b, c, d;

		a = state[0]; b = state[1]; c = state[2]; d = state[3];

		// Round 1
		a = step(roundF, a, b, c, d, words[0] + (int)0xd76aa478, 7);
		d = step(roundF, d, a, b, c, words[1] + (int)0xe8c7b756, 12);
		c = step(roundF, c, d, a, b, words[2] + (int)0x242070db, 17);
		b = step(roundF, b, c, d, a, words[3] + (int)0xc1bdceee, 22);

		a = step(roundF, a, b, c, d, words[4] + (int)0xf57c0faf, 7);
		d = step(roundF, d, a, b, c, words[5] + (int)0x4787c62a, 12);
		c = step(roundF, c, d, a, b, words[6] + (int)0xa8304613, 17);
		b = step(roundF, b, c, d, a, words[7] + (int)0xfd469501, 22);

		a = step(roundF, a, b, c, d, words[8] + (int)0x698098d8, 7);
		d = step(roundF, d, a, b, c, words[9] + (int)0x8b44f7af, 12);
		c = step(roundF, c, d, a, b, words[10] + (int)0xffff5bb1, 17);
		b = step(roundF, b, c, d, a, words[11] + (int)0x895cd7be, 22);

		a = step(roundF, a, b, c, d, words[12] + (int)0x6b901122, 7);
		d = step(roundF, d, a, b, c, words[13] + (int)0xfd987193, 12);
		c = step(roundF, c, d, a, b, words[14] + (int)0xa679438e, 17);
		b = step(roundF, b, c, d, a, words[15] + (int)0x49b40821, 22);

		// Round 2
		a = step(roundG, a, b, c, d, words[1] + (int)0xf61e2562, 5);
		d = step(roundG, d, a, b, c, words[6] + (int)0xc040b340, 9);
		c = step(roundG, c, d, a, b, words[11] + (int)0x265e5a51, 14);
		b = step(roundG, b, c, d, a, words[0] + (int)0xe9b6c7aa, 20);

		a = step(roundG, a, b, c, d, words[5] + (int)0xd62f105d, 5);
		d = step(roundG, d, a, b, c, words[10] + (int)0x02441453, 9);
		c = step(roundG, c, d, a, b, words[15] + (int)0xd8a1e681, 14);
		b = step(roundG, b, c, d, a, words[4] + (int)0xe7d3fbc8, 20);

		a = step(roundG, a, b, c, d, words[9] + (int)0x21e1cde6, 5);
		d = step(roundG, d, a, b, c, words[14] + (int)0xc33707d6, 9);
		c = step(roundG, c, d, a, b, words[3] + (int)0xf4d50d87, 14);
		b = step(roundG, b, c, d, a, words[8] + (int)0x455a14ed, 20);

		a = step(roundG, a, b, c, d, words[13] + (int)0xa9e3e905, 5);
		d = step(roundG, d, a, b, c, words[2] + (int)0xfcefa3f8, 9);
		c = step(roundG, c, d, a, b, words[7] + (int)0x676f02d9, 14);
		b = step(roundG, b, c, d, a, words[12] + (int)0x8d2a4c8a, 20);

		// Round 3
		a = step(roundH, a, b, c, d, words[5] + (int)0xfffa3942, 4);
		d = step(roundH, d, a, b, c, words[8] + (int)0x8771f681, 11);
		c = step(roundH, c, d, a, b, words[11] + (int)0x6d9d6122, 16);
		b = step(roundH, b, c, d, a, words[14] + (int)0xfde5380c, 23);

		a = step(roundH, a, b, c, d, words[1] + (int)0xa4beea44, 4);
		d = step(roundH, d, a, b, c, words[4] + (int)0x4bdecfa9, 11);
		c = step(roundH, c, d, a, b, words[7] + (int)0xf6bb4b60, 16);
		b = step(roundH, b, c, d, a, words[10] + (int)0xbebfbc70, 23);

		a = step(roundH, a, b, c, d, words[13] + (int)0x289b7ec6, 4);
		d = step(roundH, d, a, b, c, words[0] + (int)0xeaa127fa, 11);
		c = step(roundH, c, d, a, b, words[3] + (int)0xd4ef3085, 16);
		b = step(roundH, b, c, d, a, words[6] + (int)0x04881d05, 23);

		a = step(roundH, a, b, c, d, words[9] + (int)0xd9d4d039, 4);
		d = step(roundH, d, a, b, c, words[12] + (int)0xe6db99e5, 11);
		c = step(roundH, c, d, a, b, words[15] + (int)0x1fa27cf8, 16);
		b = step(roundH, b, c, d, a, words[2] + (int)0xc4ac5665, 23);

		// Round 4
		a = step(roundI, a, b, c, d, words[0] + (int)0xf4292244, 6);
		d = step(roundI, d, a, b, c, words[7] + (int)0x432aff97, 10);
		c = step(roundI, c, d, a, b, words[14] + (int)0xab9423a7, 15);
		b = step(roundI, b, c, d, a, words[5] + (int)0xfc93a039, 21);

		a = step(roundI, a, b, c, d, words[12] + (int)0x655b59c3, 6);
		d = step(roundI, d, a, b, c, words[3] + (int)0x8f0ccc92, 10);
		c = step(roundI, c, d, a, b, words[10] + (int)0xffeff47d, 15);
		b = step(roundI, b, c, d, a, words[1] + (int)0x85845dd1, 21);

		a = step(roundI, a, b, c, d, words[8] + (int)0x6fa87e4f, 6);
		d = step(roundI, d, a, b, c, words[15] + (int)0xfe2ce6e0, 10);
		c = step(roundI, c, d, a, b, words[6] + (int)0xa3014314, 15);
		b = step(roundI, b, c, d, a, words[13] + (int)0x4e0811a1, 21);

		a = step(roundI, a, b, c, d, words[4] + (int)0xf7537e82, 6);
		d = step(roundI, d, a, b, c, words[11] + (int)0xbd3af235, 10);
		c = step(roundI, c, d, a, b, words[2] + (int)0x2ad7d2bb, 15);
		b = step(roundI, b, c, d, a, words[9] + (int)0xeb86d391, 21);

		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	private int readWord(byte[] data, int offset) {
		return (data[offset] & 0xff | (data[offset + 1] & 0xff) << 8 |
				(data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24);
	}

	private void writeWord(byte[] data, int offset, int val) {

		data[offset]     = (byte) (val & 0xff);
		data[offset + 1] = (byte) (val >> 8 & 0xff);
		data[offset + 2] = (byte) (val >> 16 & 0xff);
		data[offset + 3] = (byte) (val >> 24 & 0xff);
	}

	private static String toHex(byte[] data) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < data.length; i++) {
			if (i % 32 == 0 && i != 0) {
				buf.append("\n");
			}

			String hex = Integer.toHexString(data[i]);
			// Make sure every byte is written as two hex digits
			if (hex.length() < 2) {
				hex =(new StringBuffer("0")).
				append(hex).toString();
			}
			if (hex.length() > 2) {
				hex = hex.substring(hex.length() - 2);
			}

			buf.append(hex);
		}

		return buf.toString();
	}

	/** Construct a Md5Digest */
	public Md5Digest() {
		roundF = new RoundF(this);
		roundG = new RoundG(this);
		roundH = new RoundH(this);
		roundI = new RoundI(this);
		state = new int[4];
		buffer = new byte[64];
		words = new int[16];
		reset();
	}
}
