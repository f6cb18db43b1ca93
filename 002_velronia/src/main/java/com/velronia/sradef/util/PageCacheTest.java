/*
 * Checks that the certificate store yields three service entries and that the first entry's
 * description, host, label and path match expected values. The store is seeded with three
 * certificates and saved only when its certificate file does not yet exist.
 */
package com.velronia.sradef.util;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.embedded.ServiceEntry;

import unnamed.StringDecoder;

public class PageCacheTest {

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testSavedEntries() {
		
		// Seeding is skipped once the file exists, so later runs assert against whatever that
		// saved file already holds.
		if (!SslCertStore.getCertFile().exists()) {
			SslCertStore.getInstance().addOrUpdateCertificate(
					StringDecoder.decode(""), StringDecoder.decode(""), 
					"", StringDecoder.decode(""));
			SslCertStore.getInstance().addOrUpdateCertificate(
					StringDecoder.decode(""), StringDecoder.decode(""), 
					"", StringDecoder.decode(""));
			SslCertStore.getInstance().addOrUpdateCertificate(
					StringDecoder.decode(""), StringDecoder.decode(""), 
					"", StringDecoder.decode(""));
			SslCertStore.getInstance().save();
		}
		
		List<ServiceEntry> entries = new ArrayList<ServiceEntry>();
		SslCertStore.getInstance().copyCertificatesInto(entries);
		Assert.assertEquals(3, entries.size());
		
		ServiceEntry se = entries.get(0);
		Assert.assertEquals(StringDecoder.decode(""), 
				se.getDescription());
		Assert.assertEquals(StringDecoder.decode(""), se.getHost());
		Assert.assertEquals("", se.getLabel());
		Assert.assertEquals(StringDecoder.decode(""), se.getPath());		
	}

	@Before
	public void setUp() throws Exception {
	}
}
