package com.velronia.filetest;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDumpTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dumpListsEachBlockOfThePatchFile() throws Exception {
		File patch = new File(folder.getRoot(), "patch.bin");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(patch));
		out.writeLong(1700000000000L);
		out.writeInt(2);
		out.writeInt(1);
		out.writeInt(3);
		out.writeLong(2);
		out.write("xy".getBytes());
		out.writeInt(-2000);
		out.close();
		File dump = new File(folder.getRoot(), "dump.txt");
		FileDump.main(new String[] { patch.getPath(), dump.getPath() });
		assertEquals("1700000000000\r\n21322\r\n", new String(Files.readAllBytes(dump.toPath())));
	}
}
