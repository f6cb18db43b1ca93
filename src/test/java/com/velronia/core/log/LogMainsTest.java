package com.velronia.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.junit.Test;

import com.velronia.JobProcess;

/** The log server and its load generator, run from the command line in their own JVM. */
public class LogMainsTest {

	@Test
	public void logServerLogsTheEventsAClientSends() throws Exception {
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		JobProcess.Started server = JobProcess.start(null, "", LogServer.class, String.valueOf(port), "test");
		try {
			// the server logs its port, opens it, and logs a line of a hidden (empty) text before it accepts
			server.await("LogServer  - " + System.lineSeparator(), 30000);
			SocketAppender appender = new SocketAppender("127.0.0.1", port);
			Logger logger = Logger.getLogger("remote.client");
			logger.setAdditivity(false);
			logger.addAppender(appender);
			logger.info("event from the client");
			appender.close();
			String out = server.await("event from the client", 20000);
			assertTrue(out, out.contains("INFO remote.client  - event from the client"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void logServerWithoutItsTwoArgumentsExits() throws Exception {
		assertEquals(1, JobProcess.run(LogServer.class, "7").exitCode);
	}

	@Test
	public void stressTestStopsWhenTheLoggerReadsAnUnnamedProperty() throws Exception {
		String out = JobProcess.run(StressTest.class).output;
		assertTrue(out, out.contains("key can't be empty"));
	}
}
