package com.velronia.storage.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBackupMoveTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	@Test
	public void backupAndReplaceMoveTheFiles() throws Exception {
		File kept = file("kept", "k");
		File source = file("source", "old");
		File target = file("target", "newer");
		FileBackup backup = new FileBackup();
		assertTrue(backup.backupFile(kept));
		assertFalse(kept.exists());
		assertTrue(backup.replaceFile(source, target));
		assertFalse(target.exists());
		assertEquals("newer", new String(Files.readAllBytes(source.toPath())));
		assertEquals(2, backup.deleteBackups());
	}
}
