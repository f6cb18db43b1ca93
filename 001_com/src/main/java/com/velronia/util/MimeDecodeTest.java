/*
 * JUnit 3 test that requires the PatternLoader singleton to be loaded, then expects findMatches to
 * return two matches for a MIME-decoded header string and none for a second string.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import javax.mail.internet.MimeUtility;

import junit.framework.TestCase;

public class MimeDecodeTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	public void testHeaderParsing() {
		try {
			assertTrue( PatternLoader.getInstance().isLoaded() );
			
			// MimeUtility.decodeText turns encoded words in a header into plain text before the
			// patterns are applied.
			String str = MimeUtility.decodeText( StringDecoder.decode("") );
	
			Collection<String> list = PatternLoader.getInstance().findMatches( str );
			assertEquals( 2, list.size() );
			
			str = StringDecoder.decode("");
			list = PatternLoader.getInstance().findMatches( str );
			assertEquals( 0, list.size() );
			
						
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
