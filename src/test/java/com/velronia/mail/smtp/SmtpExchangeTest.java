package com.velronia.mail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.velronia.smtp.tls.TlsIoException;

/**
 * SmtpClient's exchange with a small SMTP responder on loopback: replies of several lines, a
 * refused recipient, the message data, and a server that hangs up.
 */
public class SmtpExchangeTest {

	private ServerSocket server;
	private final List<String> received = new ArrayList<String>();

	/** Answers one connection; after the first command it hangs up when hangUp is set. */
	private int startResponder(final boolean hangUp) throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread thread = new Thread() {
			@Override
			public void run() {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					OutputStream out = socket.getOutputStream();
					send(out, "220 test ESMTP");
					String line;
					while ((line = in.readLine()) != null) {
						synchronized (received) {
							received.add(line);
						}
						if (hangUp) {
							return;
						}
						if (line.startsWith("EHLO")) {
							send(out, "250-test\r\n250-STARTTLS\r\n250 SIZE 1000");
						} else if (line.startsWith("RCPT TO:<bad")) {
							send(out, "550 5.1.1 no such user");
						} else if (line.equals("DATA")) {
							send(out, "354 go ahead");
							while (!(line = in.readLine()).equals(".")) {
								synchronized (received) {
									received.add(line);
								}
							}
							send(out, "250 queued");
						} else if (line.equals("QUIT")) {
							send(out, "221 bye");
							return;
						} else {
							send(out, "250 ok");
						}
					}
				} catch (Exception e) {
					// the test sees what the client got
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	private static void send(OutputStream out, String reply) throws Exception {
		out.write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	@Test
	public void aMessageGoesThroughAndARefusedRecipientIsSeen() throws Exception {
		SmtpClient client = new SmtpClient();
		client.setTimeout(5000);
		client.connect("127.0.0.1", startResponder(false));
		assertEquals(220, client.getLastCode());

		assertEquals(250, client.sendNamedCommand("tester"));
		assertEquals("250-test\n250-STARTTLS\n250 SIZE 1000", client.getReplyText());

		assertTrue(client.isCommandAccepted("<a@x.org>"));
		assertFalse(client.isMailCommandOk("<bad@y.org>"));
		assertEquals(550, client.getLastCode());
		assertTrue(client.isMailCommandOk("<b@y.org>"));

		Writer data = client.dataWriter();
		data.write("Subject: t\n\n.leading dot\nend");
		data.close();
		assertTrue(client.checkDataReply());
		assertTrue(client.sendQuit());
		client.disconnect();

		synchronized (received) {
			assertEquals("EHLO tester", received.get(0));
			assertEquals("MAIL FROM:<a@x.org>", received.get(1));
			assertEquals("RCPT TO:<bad@y.org>", received.get(2));
			assertEquals("DATA", received.get(4));
			assertEquals("..leading dot", received.get(7));
			assertEquals("end", received.get(8));
			assertEquals("QUIT", received.get(9));
		}
	}

	@Test(expected = TlsIoException.class)
	public void aServerThatHangsUpGivesAProtocolError() throws Exception {
		SmtpClient client = new SmtpClient();
		client.setTimeout(5000);
		client.connect("127.0.0.1", startResponder(true));
		client.sendNamedCommand("tester");
	}
}
