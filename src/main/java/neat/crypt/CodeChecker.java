package neat.crypt;

public class CodeChecker {
 

	private static final int lookupMix(int input) {
		if (input < 0) {
			input = -input;
		}
		return MIX_TABLE[input%MIX_TABLE.length];
	}
	
	protected static final long scramble(long code, int key) {
		// bit 47 selects the direction of the mapping
		int inverseKey = ((code & (1L << BIT_COUNT)) != 0 ? 1 : 0);
		code &= (~(1L << BIT_COUNT));

		// derive a seed from the key
		int size = (key + lookupMix(key))%16;
		size+= 8;
		int seed = 0;
		int limit = 0;
		int index = 0;
		limit = size;
		index = 0;
		while (index < limit) {
			seed += lookupMix(index) * key + lookupMix(index + key);
			index = index + 1;
		}
		
		// set up for pseudo-random set of operations
		int[] randomMods = new int[(int) BIT_COUNT];
		int rt1 = (seed >> 16) & 0xFFFF;
		int rt2 = seed&0xFFFF;
		randomMods[0] = rt1 + rt2;
		// create a "random" sequence
		rt2 = 1;
		limit = 149;
		while (rt2 < limit) {
			// use the existing "randomMods" values to compute next "random" value
			rt1 = rt2 - 1;
			int rt3 = randomMods[rt1%randomMods.length];
			rt1 = lookupMix(rt3);
			int nextResult2 = lookupMix(rt1 + rt3);
			int nextResult =  (rt3 << 1) + (rt1 << 3) + (nextResult2 << 5) + lookupMix((nextResult2 * rt3));
			randomMods[rt2++%randomMods.length] = ((nextResult >> 16) & 0xFFFF) + (nextResult&0xFFFF);
		}
		
		// set up array of bits from input value
		boolean[] inputBits = new boolean[(int) BIT_COUNT];
		long limit2 = BIT_COUNT;
		int index2 = 0;
		while (true) {
			long nextBit = 1L << index2;
			boolean bitSet = ((code & nextBit) != 0);
			inputBits[index2] = bitSet;
			if (++index2 >= limit2) {
				break;
			}
		}
		
		// scramble output bits with simple permutation array
		int[] inverseOrder = new int[(int) BIT_COUNT];
		int limit3 = (int) BIT_COUNT;
		int index3 = 0;
		while (true) {
			inverseOrder[index3] = index3;
			if (++index3 >= limit3) {
				break;
			}
		}
		int limit4 = (int) BIT_COUNT;
		int index4 = 0;
		while (true) {
			// permute in two positions in array
			int t1 = (randomMods[index4]*lookupMix(index4 + randomMods[index4]))&0xFFFFFFF;
			int t3 = (lookupMix((t1*randomMods[(((index4*3) + 5)%randomMods.length)] + t1 + index4))&0xFFFFFFF);

			// convert to index into permutation table
			int bitSize = (int) BIT_COUNT;
			t1 = t1%bitSize;
			t3 = t3%bitSize;

			// bit scramble
			int t4 = inverseOrder[t1];
			inverseOrder[t1] = inverseOrder[t3];
			inverseOrder[t3] = t4;
			if (++index4 >= limit4) {
				break;
			}
		}
		
		// array of bit values over a partial random sequence
		boolean[] nextModArray = new boolean[(int) BIT_COUNT];
		long limit11 = BIT_COUNT;
		int index11 = 0;
		while (true) {
			int index01 = (index11 + ((index11)*7) + 11)%randomMods.length;
			nextModArray[index11] = ((randomMods[index01]&1) != 0);
			if (++index11 >= limit11) {
				break;
			}
		}
		// compute scrambled output
		boolean[] outputBits = new boolean[(int) BIT_COUNT];
		int limit01 = (int) BIT_COUNT;
		if (inverseKey != 0) {
			// xor the mask bits, then gather through the permutation
			int index01 = 0;
			while (true) {
				inputBits[index01] = inputBits[index01] ^ nextModArray[index01];
				if (++index01 >= limit01) {
					break;
				}
			}
			limit = (int) BIT_COUNT;
			index = 0;
			while (true) {
				outputBits[index] = inputBits[inverseOrder[index]];
				if (++index >= limit) {
					break;
				}
			}
		} else {
			// scatter through the permutation, then xor the mask bits
			index = 0;
			while (true) {
				outputBits[inverseOrder[index]] = inputBits[index];
				if (++index >= limit01) {
					break;
				}
			}
			index = 0;
			while (true) {
				outputBits[index] = outputBits[index] ^ nextModArray[index];
				if (++index >= limit01) {
					break;
				}
			}
		}
		
		// reconstruct
		code = 0;
		long limit8 = BIT_COUNT;
		int index8 = 0;
		while (true) {
			if (outputBits[index8]) {
				code |= (1L << index8);
			}
			if (++index8 >= limit8) {
				break;
			}
		}
		if (inverseKey == 0) {
			code |= 0x800000000000L;
		}
		return code;
	}
	
	protected static final long foldCheck(long value) {
		// clear the check bits and the direction bit
		value &= ~(CHECK_MASK_C | SIGN_BIT);
		long t1 = 0;
		// sum the bytes
		long index8 = 0;
		while (index8 < BIT_COUNT) {
			int readValue = (int)((value >> index8)&0xFF);
			t1 = t1 + readValue;
			// continue
			index8 = index8 + 8;
		}
		// keep the low byte of the sum
		t1 = t1&0xFF;
		return t1;
	}
	

	protected static final int[] MIX_TABLE = new int[]{
	};
	protected static final char[] ALPHABET = new char[]{
	};
	protected static final long SHIFT_A = 17;
	protected static final long SHIFT_B = 10;
	protected static final long SHIFT_C = 12;
	protected static final long SHIFT_D = 8;
	protected static final long SHIFT_E = 1;
	protected static final long BIT_COUNT = 47;
	protected static final long ZERO_SHIFT = 0;
	protected static final long SHIFT_F = 17;
	protected static final long SHIFT_G = 27;
	protected static final long SHIFT_H = 39;
	protected static final long BIT_LIMIT = 47;
	protected static final long LOW_17_MASK = ((1L << SHIFT_A) - 1);
	protected static final long CHECK_MASK_A = (((1L << SHIFT_B) - 1) << SHIFT_F);
	protected static final long CHECK_MASK_B = (((1L << SHIFT_C) - 1) << SHIFT_G);
	protected static final long CHECK_MASK_C = (((1L << SHIFT_D) - 1) << SHIFT_H);
	protected static final long SIGN_BIT = (1L << BIT_LIMIT);
	protected static final long WIDTH_BITS = BIT_LIMIT + 1;
	protected static final long BASE = ALPHABET.length;
	
	public static final boolean isValidCode(String keyCode, int key) {
		long code = 0;

		// decode from alphabet
		long count2 = keyCode.length() - 1;
		long index2 = count2;
		while (index2 >= 0) {
			// pick up lower case for comparison
			long nextPower = code*BASE;
			long digit = -1;
			char nextLetter = keyCode.charAt((int)index2);
			nextLetter = Character.toLowerCase(nextLetter);
			int limit2 = ALPHABET.length;
			int index20 = 0;
			while (index20 < limit2) {
				if (ALPHABET[index20] == nextLetter) {
					digit = index20;
					break;
				}
				++index20;
			}
			if (digit < 0) {
				// non-alphabet character? bail with invalid code
				return false;
			}
			code = nextPower + digit;
			-- index2;
		}
		
		// keep the low 48 bits, then unscramble
		code &= (1L << WIDTH_BITS) - 1;
		code = scramble(code, key);
		
		// check key for match
		if (key != (code & CHECK_MASK_B) >> SHIFT_G) {
			// failed check digit -- bogus code
			return false;
		}
	
		// verify check integrity -- make sure it is combination of other bits
		long testCheck = foldCheck(code);
		if (testCheck != (code & CHECK_MASK_C) >> SHIFT_H) {
			// failed check digit -- bogus code
			return false;
		}
		
		return true;
	}
}
