package com.velronia.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.apache.james.jdkim.exceptions.PermFailException;
import org.apache.james.jdkim.exceptions.TempFailException;
import org.junit.Test;

/**
 * The key records that DomainKeyLookup hands to the DKIM verifier, found by selector and domain.
 * The method name it serves is a hidden string, empty here.
 */
public class DomainKeyLookupTest {

	@Test
	public void aRecordIsFoundUnderItsSelectorAndDomain() throws Exception {
		DomainKeyLookup lookup = new DomainKeyLookup("v=DKIM1; p=KEY", "example.org", "s1");
		assertEquals(Collections.singletonList("v=DKIM1; p=KEY"), lookup.getRecords("", "s1", "example.org"));
		assertNull(lookup.getRecords("", "s2", "example.org"));
	}

	@Test
	public void aSelectorWithoutRecordsOrAnotherMethodFails() throws Exception {
		DomainKeyLookup lookup = new DomainKeyLookup();
		lookup.addRecord("example.org", "s1", null);
		try {
			lookup.getRecords("", "s1", "example.org");
			fail("no record for a known selector");
		} catch (TempFailException e) {
			// expected
		}
		try {
			lookup.getRecords("dns/txt", "s1", "example.org");
			fail("only the hidden method name is served");
		} catch (PermFailException e) {
			// expected
		}
	}
}
