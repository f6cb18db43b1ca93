package com.velronia.files;

import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileInfoToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The tool prints the value of a system property whose hidden name is empty. */
	@Test
	public void toolStopsAtTheEmptyPropertyName() throws Exception {
		try {
			FileInfoTool.main(new String[] { folder.newFile("a").getPath() });
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
