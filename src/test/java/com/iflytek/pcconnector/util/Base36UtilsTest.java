/*
 * Checks Base36Utils: token strings of letters and digits split by bars, and base-36 parsing to
 * int and to long.
 */
package com.iflytek.pcconnector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Base36UtilsTest {

	@Test
	public void tokensAreLettersAndDigitsSplitByBars() {
		assertTrue(Base36Utils.isValidTokens("a1|B2"));
		// Empty tokens between bars pass, but an empty string or null fails.
		assertTrue(Base36Utils.isValidTokens("ab||cd"));
		assertFalse(Base36Utils.isValidTokens("ab|c-d"));
		assertFalse(Base36Utils.isValidTokens("a b"));
		assertFalse(Base36Utils.isValidTokens(""));
		assertFalse(Base36Utils.isValidTokens(null));
	}

	@Test
	public void parsesBase36IgnoringCase() {
		// z is 35, so "z1" is 35 × 36 + 1 = 1261, and an empty string parses to 0. The long
		// variant covers values above Integer.MAX_VALUE, such as 0xC0A80105.
		assertEquals(1261, Base36Utils.parseBase36("z1"));
		assertEquals(1261, Base36Utils.parseBase36("Z1"));
		assertEquals(0, Base36Utils.parseBase36(""));
		assertEquals(0xC0A80105L, Base36Utils.parseBase36Long("1hge139"));
	}
}
