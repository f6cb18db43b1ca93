package com.velronia.net.lookup;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class HostLookupTest {

	/**
	 * Not caring about the certificate switches its check off (SslTrustBypass) and keeps the https URL;
	 * the switch stops at its hidden setting name.
	 */
	@Test
	public void notCaringAboutTheCertificateSwitchesTheCheckOff() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		HostLookup lookup = new HostLookup();
		lookup.query("https://localhost:" + port + "/", true);
		assertEquals(HostLookup.ERROR_ILLEGAL_ARGUMENT, lookup.getStatus());
		assertEquals("key can't be empty", lookup.getErrorMessage());
	}
}
