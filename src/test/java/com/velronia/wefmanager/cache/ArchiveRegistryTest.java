package com.velronia.wefmanager.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The registry as the first folder's user page (action.ActionServlet) uses it: saveEntry stores the user
 * form with addOrUpdate, showAccountInfo reads it back from the folder, removeAllEntries skips the
 * administrator, resetEntry forgets the usage and counts it again; a mount point's limit (FolderPage) is
 * a size such as 10G.
 */
public class ArchiveRegistryTest {

	@Test
	public void theUserFormIsKeptWithTheUserAndFollowsARename() {
		ArchiveRegistry registry = new ArchiveRegistry();
		registry.addOrUpdate("0", "archiveUser1", "archiveUser1", "pw", "", "attach@example.com", 1, "home", "mail@example.com", true, false, 7);
		registry.addOrUpdate("1", "archiveUser1", "archiveUser2", "pw", "5M", 0, "home2", "other@example.com", false, true, 30);

		assertNull(registry.findFolder("archiveUser1"));
		ArchiveFolder folder = registry.findFolder("ARCHIVEUSER2");
		assertEquals("1", folder.getDescription());
		assertEquals("home2", folder.getPath());
		assertEquals("5M", folder.getRawSizeSpec());
		assertEquals(0, folder.getPriority());
		assertEquals("other@example.com", folder.getApplicationId());
		assertFalse(folder.isStandalone());
		assertTrue(folder.isRemote());
		assertEquals(30, folder.getMaxAgeDays());
		assertEquals("attach@example.com", folder.getAlias());
		assertTrue(folder.hasAlias("archiveuser2"));
		assertFalse(folder.hasAlias(ArchiveRegistry.DEFAULT_ALIAS));
	}

	@Test
	public void aMountPointsLimitIsReadAsASize() {
		CacheItem item = new CacheItem("mount", "mountRoot", true, true, false, true);
		item.setLabel("10G");
		assertTrue(item.hasData());
	}

	@Test
	public void resetForgetsTheUsageUntilItIsCountedAgain() throws Exception {
		File dir = Files.createTempDirectory("archive").toFile();
		Files.write(new File(dir, "a.txt").toPath(), new byte[10]);
		ArchiveFolder folder = new ArchiveFolder();
		folder.setName("usageUser");
		folder.setPath(dir.getPath());
		folder.setSizeSpec("1M");
		folder.refreshSize();
		assertEquals(10, folder.getUsedBytes());

		Files.write(new File(dir, "b.txt").toPath(), new byte[5]);
		folder.reset();
		assertEquals(-2, folder.getUsedBytes());
		folder.refreshSize();
		assertEquals(15, folder.getUsedBytes());
	}
}
