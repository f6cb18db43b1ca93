/*
 * Calls HttpFetcher.fetch on several inputs and checks the Page values it returns. It then checks
 * that MimePart derives a file name from a disposition string set on it.
 */
package com.velronia.util;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class RecordLookupTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testLookup() {

		HttpFetcher go = new HttpFetcher();
		
		assertNotNull(go.fetch(StringDecoder.decode("")));
		
		Page bodyMain = go.fetch(StringDecoder.decode(""));
		assertNotNull(bodyMain);
		// These checks run only when the fetch succeeded, so an unsuccessful fetch passes as long
		// as some Page is returned.
		if ( bodyMain.isSuccess() ){
			assertTrue(bodyMain.isEmbedded());
			assertEquals(0, bodyMain.getCount());
			assertFalse(bodyMain.isInline());
		}
		
		assertNotNull(go.fetch(StringDecoder.decode("")));
		
		String imageURL = StringDecoder.decode("");		
		
		imageURL = StringDecoder.decode("");
		imageURL = StringDecoder.decode("");

		Page mp2 = go.fetch(StringDecoder.decode(""));
		assertEquals(StringDecoder.decode(""), mp2.getDescription());
		assertNotNull(mp2);
		// This page must report a count of 2, against 0 for bodyMain above.
		assertEquals(2, mp2.getCount());
		
		StringDecoder.decode("");
		
		String encodedVer = StringDecoder.decode("");
		Page mp3 = go.fetch(encodedVer);
		assertNotNull(mp3);
		assertEquals(StringDecoder.decode(""), mp3.getFilename());
		
		String encodedVer2 = StringDecoder.decode("");
		Page img = go.fetch(encodedVer2);
		assertNotNull(img);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testRecordFields() {
		
		MimePart mp = new MimePart();
		
		String disp = StringDecoder.decode("");
		mp.setDisposition(disp);
		String fileName = mp.getFileName();
		assertEquals(StringDecoder.decode(""), fileName);
		
		// The same MimePart is reused. The second setDisposition replaces the first, and
		// getFileName must reflect the new value.
		disp = StringDecoder.decode("");
		mp.setDisposition(disp);
		fileName = mp.getFileName();
		assertEquals(StringDecoder.decode(""), fileName);
	}
}
