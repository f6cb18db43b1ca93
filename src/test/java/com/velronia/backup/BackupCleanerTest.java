package com.velronia.backup;

import static org.junit.Assert.fail;

import org.junit.Test;

public class BackupCleanerTest {

	/**
	 * The cleaner builds its file-name filter first; the filter asks the platform
	 * for a system property whose hidden name is empty, so cleaning stops there.
	 */
	@Test
	public void cleanerStopsAtThePlatformsEmptyPropertyName() {
		try {
			BackupCleaner.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}
}
