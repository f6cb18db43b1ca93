package com.velronia.archive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velronia.Printed;

public class ArchiveCleanerTest {

	/** The folder to purge is a hidden string: the empty name is no folder, so nothing is purged (-1). */
	@Test
	public void cleanerStopsAtTheEmptyFolderName() {
		assertEquals("-1", Printed.out(() -> ArchiveCleaner.main(new String[0])).trim());
	}
}
