package com.velronia.mail.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import java.util.List;

import org.junit.Test;

public class EmailValidatorTest {

	@Test
	public void addressesAreTakenApart() {
		assertEquals("ann@example.com", EmailValidator.extractAddress("Ann Lee <ann@example.com>"));
		assertEquals("example.com", EmailValidator.getDomain("Ann <ann@Example.COM>"));
		assertEquals(2, EmailValidator.parseAddresses("a@x.org, b@y.org").length);
		assertNull(EmailValidator.parseAddresses("a@x.org, <b@"));
	}

	/** an unreachable server is neither accepted (1) nor refused (2): 0, the reason in the buffer */
	@Test
	public void anUnreachableServerIsNeitherValidNorInvalid() throws Exception {
		int closed;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = ss.getLocalPort();
		}
		StringBuffer answer = new StringBuffer();
		assertEquals(0, EmailValidator.validate("127.0.0.1", closed, "ann@example.com", "me@example.com", 2000, answer));
		assertTrue(answer.length() > 0);
	}

	/** each part carries its size (the decoded bytes) */
	@Test
	public void partsCarryTheirSize() throws Exception {
		String raw = "Subject: parts\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=b1\r\n\r\n"
				+ "--b1\r\nContent-Type: text/plain\r\n\r\nsee attached\r\n"
				+ "--b1\r\nContent-Type: application/octet-stream\r\nContent-Disposition: attachment; filename=a.bin\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\naGVsbG8gYXR0YWNobWVudA==\r\n--b1--\r\n";
		List<MailPartData> parts = EmailValidator.extractParts(EmailValidator.parseMessage(raw.getBytes("US-ASCII")), false, false);
		assertEquals(1, parts.size());
		assertEquals("hello attachment".length(), parts.get(0).getIndex());
	}
}
