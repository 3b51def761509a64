package neat.crypt;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class PaddedCipher implements Poolable {

	private static ObjectPool pool = null;
	private static Class cachedClass = null;
	private static String className = xorToString(xorChars("`%$\u00094m2<\rn \u0010$\u0019~k$\u0006\u0014jf%7"));

	static {
		pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)));
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static private char[] xorChars(String input) {
		char[] chars = input.toCharArray();
		char[] current = chars;
		while (current.length >= 2) {
			return current;
		}
		if (current.length != 0) {
			current[0] ^= (int)0x1a;
		}
		return current;
	}

	private static String xorToString(char[] xorChars) {
		char[] chars = xorChars;

		// xor every character, key picked by position
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch(index%5){
			case 0: key=0xE; break;
			case 1: key=0x40; break;
			case 2: key=0x45; break;
			case 3: key=0x7D; break;
			default: key=0x1A; break;
			}
			chars[index] = (char)(chars[index] ^ key);
		}

		// return the result
		return new String(chars).intern();
	}


	private byte[] buffer = ObjectPool.createBytes(32);
	private BlockEngine engine = null;
	private int blockSize = -1;
	private byte[] workBlock = null;
	private int[] stateBytes = null;
	private int[] permutation = null;
	private int[] keySchedule = null;
	private int keyLength;

	private void resizeBuffers(int size) {
		if (size > blockSize) {
			ByteArrayPool.releaseByteArray(workBlock);
			workBlock = ByteArrayPool.allocateByteArray(size);
			IntArrayPool.releaseIntArray(stateBytes);
			stateBytes = IntArrayPool.allocateIntArray(size);
			IntArrayPool.releaseIntArray(permutation);
			permutation = IntArrayPool.allocateIntArray(size);
	}
		blockSize = size;
	}

	// juggle buffers to convert arbitrary-size byte sequence
	// to buffer.length size, salted and scrambled byte array
	private byte[] finishBytes(ByteSource bytes) {
		// combine input with the salt, then collapse down to a byte array
		ReportBuilder tb = ReportBuilder.obtain();
		tb.append(bytes);
		tb.append(salt);

		// convert to a byte source of fixed byte length
		ByteSource finalBytes = tb.toByteSource();
		int len = finalBytes.length();
		if (len > buffer.length) {
			len = buffer.length;
		}

		// extract salted bytes, fill any empty space with padding
		int where = finalBytes.copyTo(0, len, buffer, 0);
		while (where < buffer.length) {
			buffer[where++] = (byte)0x0;
		}
		finalBytes.delete();

		// compute final byte array from the padded buffer
		return engine.process(buffer, buffer.length);
	}
	private static final int DEFAULT_SIZE = 0;
	private static final ByteSource salt = ByteSource.fromString(xorToString(xorChars("")));

	private static final int HEADER_SIZE = 4;
	/**
	 * Computes the size of the padded array for a particular input length
	 * (when encrypting). Typically used to allocate a byte array to hold
	 * the encrypted message.
	 *
	 * @param input  array of bytes (only the length is used)
	 * @param length  used instead of input array length for the message size
	 * @return padded length including the length header
	 */
	public int paddedLength(byte[] input, int length) {
		length += (blockSize - 1);
		length -= (length % blockSize);
		if (length == 0) {
			// an empty message still takes one block
			length = blockSize;
		}
		length += HEADER_SIZE;
		return length;
	}

	/**
	 * Encrypts input bytes, writing the encrypted form to output.
	 *
	 * @param key  encryption key -- same is used to decrypt
	 * @param input  original, unencrypted message
	 * @param length  number of bytes in the input message to consider
	 * @param output  target array for the encrypted bytes
	 * @return  true if encryption succeeded
	 */
	public boolean encrypt(ByteSource key, byte[] input, int length, byte[] output) {
		// encode the inputs
		byte[] encodedKey = finishBytes(key);
		return encryptBlocks(encodedKey, input, length, output);
	}

	public boolean encryptBlocks(byte[] key, byte[] input, int length, byte[] output) {
		// check output buffer capacity
		int encodedLength = paddedLength(input, length);
		if (output.length < encodedLength) {
			return false;
		}

		// store message size in output
		output[0] = (byte)((length >> 24) & 0xFF);
		output[1] = (byte)((length >> 16) & 0xFF);
		output[2] = (byte)((length >> 8) & 0xFF);
		output[3] = (byte)((length) & 0xFF);

		// encrypt the blocks
		setKey(key);
		int offset = 0;
		do {
			// use input bytes when possible, pad otherwise
			int availSize = blockSize;
			if (offset + availSize > length) {
				availSize = length - offset;
			}
			System.arraycopy(input, offset, workBlock, 0, availSize);
			if (availSize != blockSize) {
				for (int where = availSize; where < blockSize; where++) {
					// choose pseudo-random padding bytes from the input bytes
					int srcIdx = (int)(Math.random() * length);
					if (srcIdx < 0) {
						srcIdx = 0;
					}
					if (srcIdx >= input.length) {
						srcIdx = length - 1;
					}
					workBlock[where] = (srcIdx < 0) ? 0 : input[srcIdx];
				}
			}
			mixState();
			System.arraycopy(workBlock, 0, output, offset + HEADER_SIZE, blockSize);
			offset += blockSize;

			// keep going as long as something to do
		} while (offset < length);
		return true;
	}

	/**
	 * Computes the message size within an encoded buffer.
	 *
	 * @param input  encoded buffer (with first 4 bytes the message length)
	 * @return length of the message or negative if the input isn't valid
	 */
	public int decodeLength(byte[] input) {
		// too short to hold more than the header
		int messageLength;
		if (input.length <= HEADER_SIZE) {
			// failed
			messageLength = -1;
		} else {
			// set the length based on the header
			messageLength = 0;
			messageLength += ((input[0] & 0xFF) << 24);
			messageLength += ((input[1] & 0xFF) << 16);
			messageLength += ((input[2] & 0xFF) << 8);
			messageLength += (input[3] & 0xFF);
			if (messageLength < 0) {
				// failed
				messageLength = -1;
			} else if (paddedLength(input, messageLength) > input.length) {
				// failed
				messageLength = -1;
			}
		}
		return messageLength;
	}

	/**
	 * Decrypts input bytes, writing the message-only form to output.
	 *
	 * @param key  encryption key -- same as used to encrypt message
	 * @param input  encrypted message
	 * @param output  target array for the original, unencrypted bytes
	 * @return  true if decryption succeeded
	 */
	public boolean decrypt(ByteSource key, byte[] input, byte[] output) {
		// encode the key, then decrypt
		byte[] encodedKey = finishBytes(key);
		return decryptBlocks(encodedKey, input, output);
	}

	public boolean decryptBlocks(byte[] key, byte[] input, byte[] output) {
		// message size is in the input header
		int messageLength = decodeLength(input);

		// stop now if length is not valid, or output buffer
		// wasn't big enough to hold the message
		if (messageLength < 0 || output.length < messageLength) {
			return false;
		}

		// decrypt the blocks
		setKey(key);
		int offset = 0;
		do {
			// decrypt one block, copy only the message part
			System.arraycopy(input, offset + HEADER_SIZE, workBlock, 0, blockSize);
			mixState();
			int availSize = blockSize;
			if (offset + availSize > messageLength) {
				availSize = messageLength - offset;
			}
			System.arraycopy(workBlock, 0, output, offset, availSize);
			offset += blockSize;

			// keep going as long as something to do
		} while (offset < messageLength);
		return true;
	}

	/**
	 * Specifies the key to use for all further encrypt and decrypt
	 * operations. Same key used to encrypt input also decrypts
	 * the result.
	 *
	 * @param key  byte array defining the key
	 */
	private void setKey(byte[] key) {
		// sum all bytes to one "master hash value"
		int sum = 0;
		for (int idx = 0; idx < key.length; idx++) {
			sum += (key[idx] & 0xFF);
		}
		int hashA = tableLookup(sum);
		int hashB = tableLookup(hashA) * sum;
		int hashC = tableLookup(hashB) % sum;
		int hashD = tableLookup(hashC) * (hashA + hashB);

		// key schedule length between 31 and 62
		int hashLen = (hashA + (hashC * hashD) + hashB);
		hashLen &= 0x1F;
		hashLen += 0x1F;

		// expand the working key array
		if (keySchedule.length < hashLen) {
			IntArrayPool.releaseIntArray(keySchedule);
			keySchedule = IntArrayPool.allocateIntArray(hashLen);
		}
		keyLength = hashLen;

		// fill the key schedule
		for (int schedIndex = 0; schedIndex < hashLen; schedIndex++) {
			// mix the low key bits into the hash values
			for (int keyIndex = 0; keyIndex < key.length; keyIndex ++) {
				if ((key[keyIndex] & 0x1) != 0) {
					hashA += tableLookup(hashB);
				}
				if ((key[keyIndex] & 0x2) != 0) {
					hashB += tableLookup(hashD);
				}
				if ((key[keyIndex] & 0x4) != 0) {
					hashC += tableLookup(hashA);
				}
				if ((key[keyIndex] & 0x8) != 0) {
					hashD += tableLookup(hashC);
				}
			}
			// reduce hash values down
			hashA = ((hashA >> 16) & 0xFFFF) + (hashA & 0xFFFF);
			hashB = ((hashB >> 16) & 0xFFFF) + (hashB & 0xFFFF);
			hashC = ((hashC >> 16) & 0xFFFF) + (hashC & 0xFFFF);
			hashD = ((hashD >> 16) & 0xFFFF) + (hashD & 0xFFFF);
			keySchedule[schedIndex] = hashA + (hashB << 1) + (hashC >> 1) + hashD;
		}

		// reset the state bytes and start from the identity permutation
		for (int index = 0; index < blockSize; index++) {
			stateBytes[index] = -1;
			permutation[index] = index;
		}
		for (int index = 0; index < (blockSize * 3); index++) {
			// compute next state value
			int nextInt = index + (hashA << 1) + (hashB << 2) + hashC + hashD;
			stateBytes[positiveMod(index, blockSize)] =
			((nextInt + (nextInt >> 8) + (nextInt >> 16) + (nextInt >> 24)) & 0xFF);
			// modify the hash values to cross-contribute
			hashA += (tableLookup(hashD) + key[positiveMod(index, key.length)]);
			hashB += (tableLookup(hashA) + nextInt);
			hashC += (tableLookup(hashB) + key[positiveMod(3 * index, key.length)]);
			hashD += (tableLookup(hashC) + nextInt);
			int swapIndex = index + (hashA << 3) + hashB + (hashC << 1) + (hashD >> 3);
			// swap two permutation entries, fold the values into the key schedule
			int ptA = positiveMod(index, blockSize);
			int ptB = positiveMod(swapIndex, blockSize);
			int temp = permutation[ptA];
			permutation[ptA] = permutation[ptB];
			permutation[ptB] = temp;
			int working = (nextInt * swapIndex) + nextInt;
			working |= swapIndex;
			keySchedule[positiveMod(index, keyLength)] = ((working >> 16) & 0xFFFF) + (working & 0xFFFF);
		}
	}

	/**
	 * Applies a fixed-size set of bit changes to a fixed-size block. The block
	 * is xored with the state bytes, then the state bytes, the permutation and
	 * the working key array (set by the setKey method) are advanced.
	 */
	private void mixState() {
		// xor the block with the state, advance the state with the key schedule
		for (int i = 0; i < blockSize; i++) {
			// basic contribution
			workBlock[i] ^= stateBytes[i];
			stateBytes[i] = (stateBytes[i] + keySchedule[positiveMod(i, keyLength)]) & 0xFF;
		}

		// permute the state bytes
		for (int i = 0; i < blockSize; i++) {
			int ptA = i;
			int ptB = permutation[i];
			int temp = stateBytes[ptA];
			stateBytes[ptA] = stateBytes[ptB];
			stateBytes[ptB] = temp;
		}

		// permute the permutation array
		for (int i = 0; i < blockSize; i++) {
			int ptA = i;
			int ptB = positiveMod(permutation[i] + keySchedule[positiveMod(i, keyLength)], blockSize);
			int temp = permutation[ptA];
			permutation[ptA] = permutation[ptB];
			permutation[ptB] = temp;
		}

		// advance the key schedule
		for (int i = 0; i < keyLength; i++) {
			int working = keySchedule[i];
			int lookupA = tableLookup(working);
			int lookupB = tableLookup(working + lookupA);
			int mixed = (working << 1) + (lookupA << 3) + (lookupB << 5) + tableLookup(lookupB * working);
			keySchedule[i] = ((mixed >> 16) & 0xFFFF) + (mixed & 0xFFFF);
		}
	}

	private int positiveMod(int value, int modulus) {
		if (value < 0) {
			value = -value;
		}
		value %= modulus;
		return value;
	}

	private static final int BUFFER_SIZE = 32;
	// lookup table mapping integers to mixing values
	private static final int[] table = {
			1 };

	private int tableLookup(int value) {
		return table[positiveMod(value, table.length)];
	}

	/**
	 * Acquires an instance from the object pool.
	 *
	 * @param size - block size
	 * @return object instance for use and return to the pool
	 */
	public static PaddedCipher obtain(int size) {
		// grab and return pooled object
		PaddedCipher block = (PaddedCipher) pool.acquire();
		block.resizeBuffers(size);
		return block;
	}

	@Override
	public void delete() {
		pool.release(this);
	}

	@Override
	public void reuse() {
		engine = BlockEngine.create();
		blockSize = DEFAULT_SIZE;
		workBlock = ByteArrayPool.allocateByteArray(DEFAULT_SIZE);
		stateBytes = IntArrayPool.allocateIntArray(DEFAULT_SIZE);
		permutation = IntArrayPool.allocateIntArray(DEFAULT_SIZE);
		keySchedule = IntArrayPool.allocateIntArray(DEFAULT_SIZE);
		keyLength = DEFAULT_SIZE;
	}

	@Override
	public void recycle() {
		engine.delete();
		engine = null;
		ByteArrayPool.releaseByteArray(workBlock);
		workBlock = null;
		IntArrayPool.releaseIntArray(stateBytes);
		stateBytes = null;
		IntArrayPool.releaseIntArray(permutation);
		permutation = null;
		IntArrayPool.releaseIntArray(keySchedule);
		keySchedule = null;
		keyLength = 0;
	}
}
