package com.velronia.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.junit.Test;

/** The log server and its load generator, run from the command line in their own JVM. */
public class LogMainsTest {

	private static Process start(Class<?> main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		p.getOutputStream().close();
		return p;
	}

	private static ByteArrayOutputStream collect(final InputStream in) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) != -1) {
						synchronized (out) {
							out.write(b, 0, n);
						}
					}
				} catch (Exception e) {
					// the process ended
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return out;
	}

	private static String text(ByteArrayOutputStream out) {
		synchronized (out) {
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void logServerLogsTheEventsAClientSends() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		Process server = start(LogServer.class, String.valueOf(port), "test");
		ByteArrayOutputStream out = collect(server.getInputStream());
		try {
			for (int i = 0; i < 300 && !text(out).contains(" - " + port); i++) {
				Thread.sleep(100);
			}
			SocketAppender appender = new SocketAppender("127.0.0.1", port);
			Logger logger = Logger.getLogger("remote.client");
			logger.setAdditivity(false);
			logger.addAppender(appender);
			logger.info("event from the client");
			appender.close();
			for (int i = 0; i < 400 && !text(out).contains("event from the client"); i++) {
				Thread.sleep(50);
			}
			assertTrue(text(out), text(out).contains("INFO remote.client  - event from the client"));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void logServerWithoutItsTwoArgumentsExits() throws Exception {
		Process p = start(LogServer.class, "7");
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
	}

	@Test
	public void stressTestStopsWhenTheLoggerReadsAnUnnamedProperty() throws Exception {
		Process p = start(StressTest.class);
		ByteArrayOutputStream out = collect(p.getInputStream());
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		for (int i = 0; i < 100 && !text(out).contains("key can't be empty"); i++) {
			Thread.sleep(50);
		}
		assertTrue(text(out), text(out).contains("key can't be empty"));
	}
}
