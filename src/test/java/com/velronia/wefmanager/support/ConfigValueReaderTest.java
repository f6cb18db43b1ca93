package com.velronia.wefmanager.support;

import static org.junit.Assert.fail;

import org.junit.Test;

public class ConfigValueReaderTest {

	/**
	 * The pricing settings file is named by hidden strings, so what is opened is not the settings
	 * XML; the parse error is logged through PerfLog, whose set-up reads a system property with a
	 * hidden (empty) name: the run stops there. (ExceptionInInitializerError the first time PerfLog
	 * is touched in a JVM, NoClassDefFoundError after that - both LinkageErrors.)
	 */
	@Test
	public void stopsAtTheEmptyLoggingPropertyName() {
		try {
			ConfigValueReader.main(new String[0]);
			fail("the run should stop at the logging set-up");
		} catch (LinkageError expected) {
		}
	}
}
