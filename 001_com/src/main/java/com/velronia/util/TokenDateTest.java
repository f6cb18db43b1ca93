/*
 * Creates a LicenseKey token that expires 30 days ahead and verifies it. It then compares
 * encodeDate with encodeDays for dates 30 days out at different times of day.
 */
package com.velronia.util;

import java.util.Date;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class TokenDateTest extends TestCase {

	private String createToken() {
		LicenseKey lk = new LicenseKey();

		Date d = new Date(System.currentTimeMillis() + MILLISECONDS_IN_DAY * 30);
		String sShowBranding = StringDecoder.decode("");

		String sShowStamp = StringDecoder.decode("");
		String token = lk.createKey(sShowBranding, 1, d, 1, sShowStamp);

		return token;
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, which fits in int before being widened to long.
	 */
	private static final long MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000;

	public void testTokenExpiry() {

		LicenseKey lk = new LicenseKey();

		String token = createToken();
		assertTrue(lk.verify(token, StringDecoder.decode(""), StringDecoder.decode(""), 4));

		Date d1 = new Date(System.currentTimeMillis() + (MILLISECONDS_IN_DAY * 30));
		Date d = d1;

		String httpEncoded = lk.encodeDate(d, 1);
		assertEquals(lk.encodeDays(d), httpEncoded);

		d1 = new Date(System.currentTimeMillis() + (MILLISECONDS_IN_DAY * 30));
		// The time is half an hour past the truncated day, since 60 * 60 * 1000 / 2 = 1,800,000
		// ms. At that time encodeDate must give a number one greater than encodeDays.
		d = new Date(FileUtils2.truncateToDay(d1.getTime()) + (60 * 60 * 1000 / 2));

		String si = lk.encodeDate(d, 1);

		String daysE = lk.encodeDays(d);

		int i = Integer.parseInt(si);
		int j = Integer.parseInt(daysE);
		assertEquals(j, i - 1);

		// Test beyond 9am
		Date d2 = new Date(System.currentTimeMillis() + (MILLISECONDS_IN_DAY * 30));
		// The time is 9 hours past the truncated day, 32,400,000 ms. Here the two encodings must
		// agree again.
		d = new Date(FileUtils2.truncateToDay(d2.getTime()) + (60 * 60 * 9 * 1000));

		httpEncoded = lk.encodeDate(d, 1);
		assertEquals(lk.encodeDays(d), httpEncoded);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
}
