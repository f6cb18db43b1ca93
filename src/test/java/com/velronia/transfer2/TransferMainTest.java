package com.velronia.transfer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

import com.velronia.JobProcess;

public class TransferMainTest {

	/** With no options the tool runs its console on port 31000 and quits at an empty line. */
	@Test
	public void consoleQuitsAtAnEmptyLine() throws Exception {
		JobProcess run = JobProcess.runWithInput("\n", TransferMain.class);
		assertEquals(run.output, 0, run.exitCode);
	}

	/** With its TCP port taken the console does not start: the tool reports the error and exits with 1. */
	@Test
	public void busyPortEndsWithAnError() throws Exception {
		try (ServerSocket busy = new ServerSocket(31000)) {
			JobProcess run = JobProcess.runWithInput("\n", TransferMain.class);
			assertEquals(run.output, 1, run.exitCode);
			assertTrue(run.output, run.output.contains("java.net.BindException"));
		}
	}
}
