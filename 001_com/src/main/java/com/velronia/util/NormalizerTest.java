/*
 * Tests TextNormalizer.toAscii with three inputs. The first must make it throw AppException, which
 * toAscii does only when a character above 127 remains after diacritics are stripped. The other
 * two must convert without error to their expected text.
 */
package com.velronia.util;

import com.velronia.errors.AppException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class NormalizerTest extends TestCase {

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testNormalize() {
		TextNormalizer n = new TextNormalizer();
		String result = "";
		
		String input = StringDecoder.m("");
		String expected = "";
		// Reaching fail means toAscii accepted input it should reject; landing in the empty catch
		// is the passing path.
		try {
			result = n.toAscii(input);
			fail(StringDecoder.m(""));
		} catch (AppException ex) {	
			// ok			
		}

		input = StringDecoder.m("");
		expected= StringDecoder.m("");
		try {
			result = n.toAscii(input);
		} catch (AppException ex) {
			fail(ex.getMessage());
		}
		assertEquals(expected, result);

		input = StringDecoder.m("");
		expected= StringDecoder.m("");
		try {
			result = n.toAscii(input);
		} catch (AppException ex) {
			fail(ex.getMessage());
		}
		assertEquals(expected, result);
		
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

}
