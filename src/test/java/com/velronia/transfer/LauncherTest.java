package com.velronia.transfer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.JobProcess;

public class LauncherTest {

	/** With no options the tool runs its console on port 31000 and quits at an empty line. */
	@Test
	public void consoleQuitsAtAnEmptyLine() throws Exception {
		JobProcess run = JobProcess.runWithInput("\n", Launcher.class);
		assertEquals(run.output, 0, run.exitCode);
	}
}
