package com.velronia.mail.smtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.velronia.JobProcess;

public class SmtpClientJobTest {

	/** The message file's name is a hidden (empty) string: reading it fails before any server is asked, and the failure is printed. */
	@Test
	public void smtpClientReportsTheUnreadableMessage() throws Exception {
		JobProcess run = JobProcess.run(SmtpClient.class);
		assertEquals(0, run.exitCode);
		assertFalse(run.output, run.output.trim().isEmpty());
		assertFalse(run.output, run.output.contains("Exception in thread"));
	}
}
