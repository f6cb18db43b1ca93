/*
 * JUnit test for SslCertStore. It adds three certificates and saves them only when the store file
 * does not exist yet, then loads the stored certificates into a MessageBundle list. It checks the
 * list size and the fields of the first entry.
 */
package com.velronia.sradef.cache;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.embedded.MessageBundle;

import unnamed.StringDecoder;

public class LicenseStoreTest {

	@After
	public void tearDown() throws Exception {

	}

	@Before
	public void setUp() throws Exception {

	}

	@Test
	public void testStoreEntries() {

		// Add the entries only when the store file does not exist yet
		if (!SslCertStore.getCertFile().exists()) {

			SslCertStore.getInstance().addCertificate(StringDecoder.decode(""), StringDecoder.decode(""), 
					"", StringDecoder.decode(""));
			SslCertStore.getInstance().addCertificate(StringDecoder.decode(""), StringDecoder.decode(""), 
					"", StringDecoder.decode(""));
			SslCertStore.getInstance().addCertificate(StringDecoder.decode(""), StringDecoder.decode(""), 
					"", StringDecoder.decode(""));
			SslCertStore.getInstance().save();
		}		

		// Load all three entries and check the first one
		List<MessageBundle> mbs = new ArrayList<MessageBundle>();
		SslCertStore.getInstance().addCertificatesTo(mbs);
		// Expects exactly 3 entries, which holds when the file was created just above; a leftover
		// file holding a different count fails here.
		Assert.assertEquals(3, mbs.size());
		
		MessageBundle mb = mbs.get(0);
		Assert.assertEquals(StringDecoder.decode(""), mb.getSubtitle());
		Assert.assertEquals(StringDecoder.decode(""), mb.getBody());
		Assert.assertEquals("", mb.getLabel());
		Assert.assertEquals(StringDecoder.decode(""), mb.getTitle());
	}

}
