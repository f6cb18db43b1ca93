package com.velronia.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSetTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void mergePutsTheTargetInPlaceOfTheSource() throws Exception {
		File source = file("source", "old");
		File target = file("target", "newer");
		FileSet set = new FileSet();
		assertTrue(set.merge(source, target));
		assertFalse(target.exists());
		assertEquals("newer", new String(Files.readAllBytes(source.toPath())));
		assertEquals(1, set.size());
		assertEquals("old", new String(Files.readAllBytes(set.markFile(source).toPath())));
	}

	@Test
	public void failedChangeUndoesAllChangesMadeBefore() throws Exception {
		File kept = file("kept", "k");
		File source = file("s1", "one");
		File target = file("t1", "two");
		FileSet set = new FileSet();
		assertTrue(set.add(kept));
		assertTrue(set.merge(source, target));
		assertFalse(set.add(new File(folder.getRoot(), "missing")));
		assertEquals(0, set.size());
		assertEquals("k", new String(Files.readAllBytes(kept.toPath())));
		assertEquals("one", new String(Files.readAllBytes(source.toPath())));
		assertEquals("two", new String(Files.readAllBytes(target.toPath())));
	}
}
