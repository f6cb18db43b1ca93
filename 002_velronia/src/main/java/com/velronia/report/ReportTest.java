/*
 * Sets a system property, builds a reverse-lookup name from an address, prints one DNS lookup
 * result, and asserts that BlockManager reports a name as blocked.
 */
package com.velronia.report;

import com.velronia.dns.lookup.DnsLookup;
import com.velronia.core.exceptions.CheckedWrapperException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ReportTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		System.setProperty("",  StringDecoder.decode(""));
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testExport() {
		String ip = StringDecoder.decode("");
		try {
			// The reversed address gets a decoded suffix appended before it is looked up.
			ip = new StringBuilder(String.valueOf(DnsLookup.reverseAddress(ip))).append(StringDecoder.decode("")).toString();
			String x = DnsLookup.getInstance().lookupOne( "", ip);
			System.out.println(x);
			assertTrue(BlockManager.getInstance().isBlocked(StringDecoder.decode(""), false, 5));
			
		} catch (CheckedWrapperException e) {
			// If a CheckedWrapperException is thrown, it is only printed, so the test passes
			// without running the assertion.
			e.printStackTrace();
		}
	}

}
