package com.velronia.mail.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class SocketServerJobTest {

	/** Opening the listening socket logs first; the log stops at its empty setting name, so no port is opened. */
	@Test
	public void socketServerStopsBeforeListening() throws Exception {
		JobProcess run = JobProcess.run(SocketServer.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("SocketServer.openSocket"));
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}
}
