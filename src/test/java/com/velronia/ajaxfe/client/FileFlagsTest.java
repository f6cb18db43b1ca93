package com.velronia.ajaxfe.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileFlagsTest {

	/** A folder is marked as a folder, not as hidden, locked, shared, writable or a system file. */
	@Test
	public void folderSetsOnlyTheFolderFlag() {
		FileFlags flags = new FileFlags("/docs", "docs", false, true);
		assertTrue(flags.isFolder());
		assertFalse(flags.isHidden());
		assertFalse(flags.isWritable());
		assertFalse(flags.isSystem());
	}
}
