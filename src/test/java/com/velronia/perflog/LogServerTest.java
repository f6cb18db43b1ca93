package com.velronia.perflog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogServerTest {

	@Test
	public void serverPassesEventsFromASocketToItsLoggers() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		final CountDownLatch received = new CountDownLatch(1);
		final String[] message = new String[1];
		Logger.getLogger("remote.client").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				message[0] = event.getRenderedMessage();
				received.countDown();
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		Thread server = new Thread(() -> LogServer.main(new String[] { String.valueOf(port), "unused" }));
		server.setDaemon(true);
		server.start();
		SocketAppender client = null;
		for (int tries = 0; tries < 50 && received.getCount() > 0; tries++) {
			Thread.sleep(100);
			if (client == null) {
				client = new SocketAppender("127.0.0.1", port);
				Logger.getLogger("remote.sender").addAppender(client);
			}
			LoggingEvent event = new LoggingEvent(Logger.class.getName(), Logger.getLogger("remote.client"),
					org.apache.log4j.Level.WARN, "hello", null);
			client.append(event);
		}
		assertTrue(received.await(1, TimeUnit.SECONDS));
		assertEquals("hello", message[0]);
		client.close();
	}
}
