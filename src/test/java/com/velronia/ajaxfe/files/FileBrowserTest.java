package com.velronia.ajaxfe.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.ajaxfe.client.ClientSettings;
import com.velronia.ajaxfe.client.FileEntry;
import com.velronia.ajaxfe.client.FileInfo;
import com.velronia.ajaxfe.client.FileItem;
import com.velronia.ajaxfe.client.SessionConfig;
import com.velronia.ajaxfe.client.ShareOptions;
import com.velronia.util.FileUtils2;

public class FileBrowserTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A full menu asks for the password, as the dialog reads it from the one flag. */
	@Test
	public void fullMenuAsksForThePassword() {
		ClientSettings menu = new FileBrowser().buildMenu(null, null, null, "root");
		assertEquals(10, menu.getCount());
		assertTrue(menu.isEnabled());
	}

	/** With no transfer for the session, the transferred size (kept as the temp dir) is blank. */
	@Test
	public void sessionWithoutTransferShowsBlankSize() {
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> "no-transfer");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> session);

		SessionConfig config = new FileBrowser().getSessionConfig(request);

		assertEquals("", config.getTempDir());
	}

	/** The file info names a folder and carries its time in the size, as the twin's shared info does. */
	@Test
	public void fileInfoIsADatedFolder() {
		FileInfo info = new FileBrowser().getFileInfo(null, null, null, "", false);
		assertTrue(info.isDirectory());
		assertTrue(info.getSize() > 0);
	}

	/** A shared entry carries its expiry in the timestamp, which the link dialog dates. */
	@Test
	public void sharedEntryExpiresAfterItsDays() {
		long now = System.currentTimeMillis();
		FileEntry entry = new FileBrowser().buildFileEntry(null, null, null, null, false, 2, false, null, null, null, null, null, null, false);
		assertTrue(entry.getTimestamp() >= now + 2 * 86400000L);
	}

	/** A listed file carries its size text in the mime type, as the twin's entries do in the type name. */
	@Test
	public void listedFileCarriesItsSizeText() throws Exception {
		File file = temp.newFile("note.txt");
		Files.write(file.toPath(), new byte[4]);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);

		FileItem[] items = new FileBrowser().fillResultItems(request, "", Collections.singletonList(file), temp.getRoot());

		assertEquals(FileUtils2.formatBytes(4), items[0].getMimeType());
	}

	/** A folder's share expires and a file's does not, as the twin's searchEntries answers for its two cases. */
	@Test
	public void folderSharesExpireFileSharesDoNot() {
		FileBrowser browser = new FileBrowser();
		ShareOptions folder = browser.getActionPolicy(null, false, null, null, null);
		ShareOptions file = browser.getActionPolicy(null, true, null, null, null);
		assertTrue(folder.isExpiring());
		assertFalse(file.isExpiring());
	}
}
