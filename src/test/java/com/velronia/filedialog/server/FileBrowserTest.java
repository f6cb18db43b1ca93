package com.velronia.filedialog.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBrowserTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File dir;

	@Before
	public void makeTree() throws IOException {
		dir = temp.getRoot();
		new File(dir, "beta").mkdir();
		new File(dir, "Alpha").mkdir();
		new File(dir, "b.txt").createNewFile();
		new File(dir, "A.txt").createNewFile();
		new File(dir, "c.log").createNewFile();
	}

	@After
	public void allowAll() {
		FileBrowser.getInstance().setAccessChecker(new AllowAllAccessChecker());
	}

	@Test
	public void foldersAndFilesAreListedApartAndSortedIgnoringCase() {
		FileBrowser browser = FileBrowser.getInstance();
		assertArrayEquals(new String[] { "Alpha", "beta" }, browser.listDirectories(null, dir.getPath()));
		assertArrayEquals(new String[] { "A.txt", "b.txt", "c.log" }, browser.listFiles(null, dir.getPath(), ""));
	}

	@Test
	public void missingOrRefusedFoldersGiveNoList() {
		FileBrowser browser = FileBrowser.getInstance();
		String missing = new File(dir, "nothing").getPath();
		assertNull(browser.listFiles(null, missing, null));
		assertNull(browser.listDirectories(null, missing));

		browser.setAccessChecker((request, path) -> false);
		assertNull(browser.listFiles(null, dir.getPath(), null));
		assertNull(browser.listDirectories(null, dir.getPath()));
	}
}
