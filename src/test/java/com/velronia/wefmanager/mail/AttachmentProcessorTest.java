package com.velronia.wefmanager.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class AttachmentProcessorTest {

	/**
	 * The tool lists the mails of its input folder through a file filter that asks PlatformInfo whether
	 * the system ignores case, by a hidden property name: the run stops there, before any mail is read.
	 */
	@Test
	public void runStopsAtThePlatformsEmptyPropertyName() throws Exception {
		JobProcess run = JobProcess.run(AttachmentProcessor.class);
		assertEquals(1, run.exitCode);
		assertTrue(run.output, run.output.contains("key can't be empty"));
		assertTrue(run.output, run.output.contains("WildcardFileFilter.<clinit>"));
	}
}
