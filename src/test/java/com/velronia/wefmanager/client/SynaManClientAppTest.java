package com.velronia.wefmanager.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import com.velronia.JobProcess;

/** The desktop client: its main and the link token it starts from. */
public class SynaManClientAppTest {

	/** The first thing the window does is read a system property whose hidden name is empty. */
	@Test
	public void mainStopsAtTheEmptyHiddenPropertyName() throws Exception {
		Assume.assumeFalse("the window needs a display (run under Xvfb)", GraphicsEnvironment.isHeadless());
		JobProcess run = JobProcess.run(SynaManClientApp.class, "-token", "abc");
		assertNotEquals(0, run.exitCode);
		assertTrue(run.output, run.output.contains("java.lang.IllegalArgumentException: key can't be empty"));
		assertTrue(run.output, run.output.contains("SynaManClientApp.loadSystemProperties"));
	}

	/** The token cipher reads a system property whose hidden name is empty: no link token is made, none is loaded. */
	@Test
	public void linkTokenIsNotMadeAsTheCipherStopsAtAnEmptyHiddenName() throws Exception {
		TokenConfig source = new TokenConfig();
		source.setBaseUrl(new java.net.URL("http://127.0.0.1/"));
		source.setAppPath("user");
		source.setToken("secret");
		String token = source.toToken();
		assertEquals("", token);
		TokenConfig read = new TokenConfig();
		read.loadFromToken(token);
		assertFalse(read.isExpired());
		assertFalse(read.isLoaded());
		assertEquals(null, read.getBaseUrl());
	}
}
