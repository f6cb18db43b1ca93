package com.velronia.wefmanager.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The user directory as the configuration page (actions2.ActionHandler) uses it: saveEntry stores the
 * user form with addOrUpdate, showDetails reads it back, updateAll skips the administrator's own folder
 * and counts the usage against the quota again, listUnassigned skips shared folders whose folder is gone.
 */
public class UserDirectoryTest {

	@Test
	public void theUserFormIsKeptWithTheUserAndFollowsARename() {
		UserDirectory directory = new UserDirectory();
		directory.addOrUpdate("room", "formUser1", "formUser1", "pw", "", "alias@example.com", 1, "home", "in", true, true, 2);
		directory.addOrUpdate("room2", "formUser1", "formUser2", "pw", "", 0, "home2", "in2", false, true, 14);

		assertNull(directory.findFolder("formUser1"));
		CacheFolder folder = directory.findFolder("FORMUSER2");
		assertEquals("room2", folder.getDescription());
		assertEquals("home2", folder.getDirectory());
		assertEquals("in2", folder.getQuota());
		assertFalse(folder.isRenewable());
		assertTrue(folder.isPublished());
		assertEquals(14, folder.getRetentionOverride());
		assertEquals(0, folder.getKind());
		assertEquals("alias@example.com", folder.getAlias());
		assertEquals(-1, directory.addOrUpdate("room", "formUser2", " ", "pw", "", 0, "home", "in", false, false, 0));
	}

	@Test
	public void theQuotaIsReadAsASizeAndTheUsageCountedAgain() throws Exception {
		File dir = Files.createTempDirectory("quota").toFile();
		Files.write(new File(dir, "a.txt").toPath(), new byte[10]);
		UserDirectory directory = new UserDirectory();
		directory.addOrUpdate("", "quotaUser", "quotaUser", "pw", "1K", 0, dir.getPath(), "", false, false, 0);
		CacheFolder folder = directory.findFolder("quotaUser");
		assertEquals(1024, folder.getFileSize());
		directory.applyChanges(false);
		assertEquals(10, folder.getCachedSize());
	}

	@Test
	public void onlyTheUsersOwnFolderIsAccessibleByThatUser() {
		UserDirectory directory = new UserDirectory();
		directory.addOrUpdate("", "ownUser", "ownUser", "pw", "", "own@example.com", 0, null, "", false, false, 0);
		CacheFolder folder = directory.findFolder("ownUser");

		assertTrue(folder.isAccessibleBy("OWNUSER"));
		assertTrue(folder.isAccessibleBy("own@example.com"));
		assertFalse(folder.isAccessibleBy(UserDirectory.ADMIN_ID));
		assertFalse(folder.isAccessibleBy(null));
	}

	@Test
	public void aSharedFolderWhoseFolderIsGoneCountsAsDeleted() throws Exception {
		File dir = Files.createTempDirectory("shared").toFile();
		FileEntry entry = new FileEntry("sharedKey", dir.getPath(), true, false, false, false);
		assertFalse(entry.isDeleted());
		assertTrue(dir.delete());
		assertTrue(entry.isDeleted());
		assertTrue(new FileEntry().isDeleted());
	}
}
