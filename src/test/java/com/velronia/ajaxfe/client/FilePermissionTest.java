package com.velronia.ajaxfe.client;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FilePermissionTest {

	/** A permission that may only list grants none of the rights that change files. */
	@Test
	public void listingGrantsNoChangeRights() {
		FilePermission permission = new FilePermission("docs", "/docs", false, true);
		assertFalse(permission.canWrite());
		assertFalse(permission.canDelete());
		assertFalse(permission.canAdmin());
	}
}
