package com.velronia.fileops;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileInspectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The inspector prints the value of a system property whose hidden name is empty. */
	@Test
	public void inspectorStopsAtTheEmptyPropertyName() throws Exception {
		try {
			FileInspector.main(new String[] { folder.newFile("a").getPath() });
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void writableAndLinkAnswerTheirOwnQuestions() throws Exception {
		File target = folder.newFile("target");
		for (FileOperations access : new FileOperations[] { new DefaultFileAccess(), new FileOpsImpl() }) {
			assertTrue(access.isWritable(target));
			assertFalse(access.isLink(target));
		}
		assertFalse(new DefaultFileAccess().isWritable(new File(folder.getRoot(), "missing")));
	}
}
