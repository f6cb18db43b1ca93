package com.velronia.pool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.JobProcess;

public class PoolDemoTest {

	/** The demo's menu reads commands until its quit command; at the end of the input it quits and exits cleanly. */
	@Test
	public void menuQuitsAtTheEndOfTheInput() throws Exception {
		JobProcess run = JobProcess.run(PoolDemo.class);
		assertEquals(run.output, 0, run.exitCode);
	}
}
