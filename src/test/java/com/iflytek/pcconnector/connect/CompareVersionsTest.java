/*
 * Checks UpdateDialog.compareVersions on dotted versions: parts compare as numbers, so 2.10 is not
 * below 2.9; with an equal prefix the longer version ranks higher; and non-numeric parts such as
 * 1.a against 1.b count as not below.
 */
package com.iflytek.pcconnector.connect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** UpdateDialog.compareVersions: true when the first version is not below the second. */
public class CompareVersionsTest {

	@Test
	public void comparesDottedNumbersPartByPart() {
		String[][] notBelow = {{"1.0.1049", "1.0.1049"}, {"1.1", "1.0.9"}, {"2.10", "2.9"}, {"1.0.1", "1.0"}, {"1.a", "1.b"}};
		String[][] below = {{"1.0.1049", "1.0.1050"}, {"1.9", "1.10"}, {"1.0", "1.0.1"}};
		for (String[] v : notBelow)
			assertEquals(v[0] + " vs " + v[1], true, UpdateDialog.compareVersions(v[0], v[1]));
		for (String[] v : below)
			assertEquals(v[0] + " vs " + v[1], false, UpdateDialog.compareVersions(v[0], v[1]));
	}
}
