package com.velronia.transfer2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.JobProcess;

public class TransferMainTest {

	/** With no options the tool runs its console on port 31000 and quits at an empty line. */
	@Test
	public void consoleQuitsAtAnEmptyLine() throws Exception {
		JobProcess run = JobProcess.runWithInput("\n", TransferMain.class);
		assertEquals(run.output, 0, run.exitCode);
	}
}
