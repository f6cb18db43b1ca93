package com.velronia.mail.message.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AddressUtilsTest {

	@Test
	public void theDomainOfAnAddressIsItsNormalForm() {
		assertEquals("example.org", AddressUtils.normalizeAddress("Ann Lee <ann@Example.ORG>"));
		assertEquals("example.org", AddressUtils.normalizeAddress("ann@example.org"));
		assertEquals("", AddressUtils.normalizeAddress("postmaster"));
		assertEquals("", AddressUtils.normalizeAddress(null));
	}

	@Test
	public void addressesAreFormattedAsPathsAndHeadersDecoded() {
		assertEquals("<ann@example.org>", AddressUtils.format("Ann <ann@example.org>"));
		assertEquals("<>", AddressUtils.format(null));
		assertEquals("Grüße <g@example.org>", AddressUtils.cleanHeaderValue(" =?UTF-8?Q?Gr=C3=BC=C3=9Fe?= <g@example.org>"));
		assertEquals("", AddressUtils.cleanHeaderValue(null));
	}
}
