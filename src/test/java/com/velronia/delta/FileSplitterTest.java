package com.velronia.delta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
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

	/** Splitting opens the source in a file mode whose hidden name is empty. */
	@Test
	public void splitStopsAtTheEmptyFileMode() throws Exception {
		File source = source(9000);
		FileSplitter splitter = new FileSplitter(new ErrorListener2() {
			public void onCode(int code, int progress) {
			}

			public void onMessage(int code, String message) {
			}
		});
		try {
			splitter.split(source.getPath(), 5000, ".part", 1, -1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** A part size below one 4096-byte block keeps one block, so the split goes on to open the source. */
	@Test
	public void splitBelowOneBlockReachesTheFileMode() throws Exception {
		File source = source(9000);
		FileSplitter splitter = new FileSplitter(null);
		try {
			splitter.split(source.getPath(), 1000, ".part", 1, -1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

}
