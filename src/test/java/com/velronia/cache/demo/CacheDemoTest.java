package com.velronia.cache.demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.JobProcess;

public class CacheDemoTest {

	/** Every command name is hidden, so empty: the first answer is the quit command and the demo ends. */
	@Test
	public void firstAnswerQuits() throws Exception {
		JobProcess run = JobProcess.runWithInput("\n", CacheDemo.class);
		assertEquals(run.output, 0, run.exitCode);
		assertEquals("", run.output);
	}
}
