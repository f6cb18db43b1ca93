package com.velronia.delta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import com.velronia.w.callbacks.ErrorListener2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSplitterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File source(int length) throws Exception {
		byte[] bytes = new byte[length];
		new Random(7).nextBytes(bytes);
		File f = new File(folder.getRoot(), "source.bin");
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** All the options' hidden names are empty: the file name is taken, the part size never, so only the usage prints. */
	@Test
	public void mainStopsAtTheEmptyOptionNames() throws Exception {
		File source = source(9000);
		FileSplitter.main(new String[] { "", source.getPath(), "", "4096" });
		assertEquals(1, folder.getRoot().list().length);
	}

	@Test
	public void splitPartsCoverTheWholeFile() throws Exception {
		File source = source(9000);
		FileSplitter splitter = new FileSplitter(new ErrorListener2() {
			public void onCode(int code, int progress) {
			}

			public void onMessage(int code, String message) {
			}
		});
		List<File> parts = splitter.split(source.getPath(), 5000, ".part", 1, -1);
		assertEquals(3, parts.size());
		long total = 0;
		for (File part : parts) {
			total += part.length();
		}
		assertEquals(9000, total);
		assertArrayEquals(Files.readAllBytes(source.toPath()), concat(parts));
		assertNull(splitter.split(source.getPath(), 20000, ".part", 1, -1));
	}

	private static byte[] concat(List<File> parts) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (File part : parts) {
			out.write(Files.readAllBytes(part.toPath()));
		}
		return out.toByteArray();
	}
}
