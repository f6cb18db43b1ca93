/*
 * Checks that the PatternRules singleton is loaded and finds rule matches in MIME-decoded text.
 * One header-style string is decoded with MimeUtility.decodeText and must yield exactly 2 matches,
 * while a second plain string must yield none. An UnsupportedEncodingException is printed instead
 * of failing the test.
 */
package com.velronia.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

import junit.framework.TestCase;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

public class MimeDecodingTest extends TestCase {
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testDecoding() {
        try {
            assertTrue(PatternRules.getInstance().isLoaded());

            String actual = MimeUtility.decodeText(StringDecoder.decode(""));

            assertEquals(2, PatternRules.getInstance().findMatches(actual).size());

            String test = StringDecoder.decode("");

            assertEquals(0, PatternRules.getInstance().findMatches(test).size());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
