package com.velronia.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.LogManager;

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

	/** An object that is not a log event, sent to the log server. */
	static class NotAnEvent implements Serializable {
		static boolean read;

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			read = true;
		}
	}

	@Test
	public void clientHandlerReadsOnlyLogEvents() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("127.0.0.1", server.getLocalPort())) {
			ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
			out.flush();
			// the server runs each client's handler in a thread of its own; its closing log line stops at a hidden name
			Thread handler = new Thread(new ClientHandler(server.accept(), LogManager.getLoggerRepository()));
			handler.start();
			out.writeObject(new NotAnEvent());
			out.close();
			handler.join(20000);
		}
		assertFalse(NotAnEvent.read);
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
