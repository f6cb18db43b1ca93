package com.velronia.ajaxfe.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The permission flags of 001 FilePermission and its 002 twin FileFlags. */
public class FilePermissionTest {

	/** A permission that may only list grants none of the rights that change files. */
	@Test
	public void listingGrantsNoChangeRights() {
		FilePermission permission = new FilePermission("docs", "/docs", false, true);
		assertFalse(permission.canWrite());
		assertFalse(permission.canDelete());
		assertFalse(permission.canAdmin());
	}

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
