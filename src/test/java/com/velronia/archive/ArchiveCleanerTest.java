package com.velronia.archive;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ArchiveCleanerTest {

	/** The folder to purge is a hidden string: the empty name is no folder, so nothing is purged (-1). */
	@Test
	public void cleanerStopsAtTheEmptyFolderName() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			ArchiveCleaner.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("-1", captured.toString().trim());
	}
}
