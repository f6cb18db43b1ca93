package com.velronia.mail.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class MimeRewriterJobTest {

	/** It first sets a setting under a hidden (empty) name; the refusal is caught and printed, and the run ends. */
	@Test
	public void mimeRewriterStopsAtTheEmptySettingName() throws Exception {
		JobProcess run = JobProcess.run(MimeRewriter.class);
		assertEquals(0, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
	}
}
