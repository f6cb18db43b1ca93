package com.velronia.mail.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class EmailValidatorTest {

	@Test
	public void addressesAreCheckedAndTakenApart() {
		assertTrue(EmailValidator.isValidEmail("ann@example.com"));
		assertFalse(EmailValidator.isValidEmail("ann@example"));
		assertFalse(EmailValidator.isValidEmail(null));
		assertTrue(EmailValidator.isValidAddress("Ann Lee <ann@example.com>"));
		assertEquals("ann@example.com", EmailValidator.extractAddress("Ann Lee <ann@example.com>"));
		assertEquals("example.com", EmailValidator.getDomain("Ann <ann@Example.COM>"));
		assertEquals(2, EmailValidator.parseAddresses("a@x.org, b@y.org").length);
		assertNull(EmailValidator.parseAddresses("a@x.org, <b@"));
	}

	/** an SMTP server on a free port that refuses the recipient "nobody" */
	private static ServerSocket smtpServer() throws Exception {
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.print("220-test\r\n220 ready\r\n");
				out.flush();
				String line;
				while ((line = in.readLine()) != null) {
					if (line.startsWith("QUIT")) break;
					out.print(line.contains("nobody") ? "550 no such user\r\n" : "250 ok\r\n");
					out.flush();
				}
			} catch (Exception e) {
				// the test sees the answer
			}
		});
		t.setDaemon(true);
		t.start();
		return ss;
	}

	@Test
	public void serversAreAskedForTheRecipient() throws Exception {
		try (ServerSocket ss = smtpServer()) {
			assertEquals(0, EmailValidator.validate("127.0.0.1", ss.getLocalPort(), "ann@example.com", "me@example.com", 5000, new StringBuffer()));
		}
		try (ServerSocket ss = smtpServer()) {
			StringBuffer answer = new StringBuffer();
			assertEquals(2, EmailValidator.validate("127.0.0.1", ss.getLocalPort(), "nobody@example.com", "me@example.com", 5000, answer));
			assertTrue(answer.toString().startsWith("550"));
		}
		int closed;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = ss.getLocalPort();
		}
		assertEquals(1, EmailValidator.validate("127.0.0.1", closed, "ann@example.com", "me@example.com", 2000, new StringBuffer()));
	}

	@Test
	public void mailGoesToTheServerAndPortGiven() throws Exception {
		final AtomicReference<String> data = new AtomicReference<String>("");
		try (final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = ss.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.print("220 ready\r\n");
					out.flush();
					String line;
					StringBuilder msg = new StringBuilder();
					boolean inData = false;
					while ((line = in.readLine()) != null) {
						if (inData) {
							if (line.equals(".")) {
								inData = false;
								data.set(msg.toString());
								out.print("250 queued\r\n");
							} else {
								msg.append(line).append('\n');
								continue;
							}
						} else if (line.startsWith("DATA")) {
							inData = true;
							out.print("354 go on\r\n");
						} else if (line.startsWith("QUIT")) {
							out.print("221 bye\r\n");
							out.flush();
							break;
						} else {
							out.print("250 ok\r\n");
						}
						out.flush();
					}
				} catch (Exception e) {
					// the test sees what arrived
				}
			});
			t.setDaemon(true);
			t.start();
			EmailValidator mailer = new EmailValidator("127.0.0.1:" + ss.getLocalPort(), null, null, false, false, false);
			mailer.setFrom("server@example.com");
			assertTrue(mailer.send("ann@example.com", "", "", "Report", "all fine"));
			t.join(5000);
		}
		assertTrue(data.get().contains("Subject: Report"));
		assertTrue(data.get().contains("all fine"));
	}
}
