/*
 * Feeds StringManager "name: value" lines with CRLF ends and checks the lookups. The
 * single-argument form gives the value, or the name itself when the name is absent. The int form
 * parses the value or falls back to its default, and the String form falls back to its default.
 */
package com.jalrorel.game.farmfrenzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class StringManagerTest {

	@Test
	public void readsNameValueLinesAndAnswersWithTextsNumbersAndDefaults() {
		String file = "T0: Play\r\nLANG: EN\r\ngameID: 1234\r\nURL_PROP: http://a.b/c\r\nisHELP: 1";
		StringManager.load(new ByteArrayInputStream(file.getBytes()), false);

		assertEquals("Play", StringManager.getProperty("T0"));
		assertEquals("EN", StringManager.getProperty("LANG"));
		assertEquals("T47", StringManager.getProperty("T47"));
		assertEquals(1234, StringManager.getProperty("gameID", 0));
		assertEquals(0, StringManager.getProperty("ILANG", 0));
		// "Play" is not a number, so the default 5 comes back, the same as for the absent ILANG.
		assertEquals(5, StringManager.getProperty("T0", 5));
		assertEquals("http://a.b/c", StringManager.getProperty("URL_PROP", "x"));
		assertEquals("1", StringManager.getProperty("GPBPK", "1"));
		// isHELP is set from its own line; isRecordy has no line and stays false.
		assertTrue(StringManager.isHELP);
		assertFalse(StringManager.isRecordy);
	}

	@Test
	public void aBlankLineAndAKeyWithAnEmptyValueKeepTheLinesAfterThem() {
		// An empty line and "T2:" with nothing after the colon must neither stop the parse nor
		// swallow later lines; isHELP on the last line proves the whole text was read.
		String file = "T0: Play\r\n\r\nT1: Options\r\nT2:\r\nisHELP: 1";
		StringManager.load(new ByteArrayInputStream(file.getBytes()), false);

		assertEquals("Options", StringManager.getProperty("T1"));
		assertEquals("", StringManager.getProperty("T2"));
		assertTrue(StringManager.isHELP);
	}
}
