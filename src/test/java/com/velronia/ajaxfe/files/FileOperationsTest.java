package com.velronia.ajaxfe.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.ajaxfe.client.FileDetails;

public class FileOperationsTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** A listed folder is flagged as one, a file is not: the flag that compareTo sorts folders on. */
	@Test
	public void entriesFlagFoldersForSorting() throws Exception {
		File folder = temp.newFolder("sub");
		File file = temp.newFile("note.txt");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);

		FileDetails[] entries = new FileOperations().buildEntries(request, "", Arrays.asList(folder, file), temp.getRoot());

		assertEquals(2, entries.length);
		for (FileDetails entry : entries) {
			if (entry.getName().equals("sub")) {
				assertTrue(entry.isVisible());
			} else {
				assertFalse(entry.isVisible());
			}
		}
	}
}
