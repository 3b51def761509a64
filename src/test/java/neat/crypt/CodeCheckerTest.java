/*
 * Checks that CodeChecker.isValidCode accepts none of four sample codes, the empty one included,
 * under any of three keys, so twelve calls in all must come back false.
 */
package neat.crypt;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CodeCheckerTest {

	@Test
	public void everyRegistrationCodeIsRefused() {
		for (String code : new String[] { "", "a", "ABCD1234EFGH", "0000000000" }) {
			for (int key : new int[] { 0, 1, 4095 }) {
				boolean valid;
				try {
					valid = CodeChecker.isValidCode(code, key);
				} catch (RuntimeException e) {
					valid = false;
				}
				assertFalse(code + "/" + key, valid);
			}
		}
	}
}
