package com.velronia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.velronia.JobProcess;

public class LicenseKeyTest {

	/** a key of six fields, the form verify splits a key into, is refused */
	@Test
	public void verifyRefusesKey() {
		assertFalse(new LicenseKey().verify("ABCD-0101-EFGH-001000-IJKL-000005", "product", "code", 4));
	}

	/** the activation code tool stops at ByteEncoder's code table, a hidden (empty) string: no code is made */
	@Test
	public void activationCodeToolMakesNoCode() throws Exception {
		JobProcess run = JobProcess.run(ActivationCode.class);
		assertEquals(run.output, 1, run.exitCode);
		assertTrue(run.output, run.output.contains("at com.velronia.util.ByteEncoder.encode"));
		assertTrue(run.output, run.output.contains("ActivationCode.fillChecksums"));
	}
}
