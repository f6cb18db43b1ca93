package com.velronia.files;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NioFileOperationsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** isLocked restores only an owner that isTemporary saved; with none saved it has nothing to do. */
	@Test
	public void isLockedWithoutSavedOwnerReturnsFalse() throws Exception {
		assertFalse(new NioFileOperations().isLocked(folder.newFile("a")));
	}
}
