package com.velronia.sradef.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

/**
 * The sub-path of an upload names a folder below the upload directory; a sub-path that leads out of it
 * is refused (null, as for a failed upload) before any folder is made or file written.
 */
public class UploadActionTest {

	private File root;

	@After
	public void removeTheFolders() throws Exception {
		if (root != null)
			Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void subPathOutsideTheUploadDirectoryIsRefused() throws Exception {
		root = Files.createTempDirectory("uploadactiontest").toFile();
		File uploadDir = new File(root, "dnload");
		uploadDir.mkdir();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null);

		try {
			assertNull(new UploadAction().processUpload(request, "dnload", uploadDir.getPath() + File.separator, "../elsewhere", null));
		} finally {
			assertFalse(new File(root, "elsewhere").exists());
		}
	}
}
