package com.velronia.wefmanager.archive;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MessageProcessorTest {

	/**
	 * The tool's mail filter (PatternFilenameFilter) reads a system property whose hidden name is
	 * empty when its class loads: the run stops there, before the input folder is listed.
	 */
	@Test
	public void runStopsAtTheEmptyPropertyNameOfTheMailFilter() {
		try {
			MessageProcessor.main(new String[0]);
			fail("the mails were processed");
		} catch (ExceptionInInitializerError expected) {
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		} catch (NoClassDefFoundError alreadyFailed) {
			// the filter's class failed to load earlier in this JVM
			assertTrue(alreadyFailed.getMessage().contains("PatternFilenameFilter"));
		}
	}
}
