package com.velronia.filecopy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A delta file: time stamp, then commands (number, index, type, size, data), ended by -2000. */
	static File deltaFile(File dir, boolean complete) throws Exception {
		File f = new File(dir, "delta.bin");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
		out.writeLong(1700000000000L);
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(1);
		out.writeLong(4);
		out.write("ABCD".getBytes());
		if (complete) {
			out.writeInt(-2000);
		}
		out.close();
		return f;
	}

	@Test
	public void reportListsEachCommandOfTheDeltaFile() throws Exception {
		File report = new File(folder.getRoot(), "report.txt");
		ReportMain.main(new String[] { deltaFile(folder.getRoot(), true).getPath(), report.getPath() });
		assertEquals("1700000000000\r\n10144\r\n", new String(Files.readAllBytes(report.toPath())));
	}

	@Test
	public void truncatedDeltaFileEndsTheReportEarly() throws Exception {
		File report = new File(folder.getRoot(), "report.txt");
		ReportMain.main(new String[] { deltaFile(folder.getRoot(), false).getPath(), report.getPath() });
		assertEquals("1700000000000\r\n10144\r\n", new String(Files.readAllBytes(report.toPath())));
	}

	@Test
	public void missingInputWritesNoReport() throws Exception {
		File report = new File(folder.getRoot(), "report.txt");
		ReportMain.main(new String[] { new File(folder.getRoot(), "none").getPath(), report.getPath() });
		assertFalse(report.exists());
	}
}
