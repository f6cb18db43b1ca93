package com.velronia.dns.lookup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetmaskFormatterTest {

	/** an answer that is no address (here the NOTFOUND marker) leaves the host as written, with its port */
	@Test
	public void aHostWithoutAnAddressIsKeptAsWritten() {
		DnsCache.getInstance().addValue("mx.nowhere.test", DnsLookup.NOT_FOUND);
		assertEquals("mx.nowhere.test:25", new NetmaskFormatter().resolveAddress("mx.nowhere.test:25"));
	}
}
