package com.velronia.delta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.Printed;

public class DeltaToolsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String name, String content) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private String run(Runnable main) {
		return Printed.out(main).trim();
	}

	@Test
	public void fileComparatorCopiesTheCommonStart() throws Exception {
		final File a = file("a", "line one\nline two\n");
		final File b = file("b", "line one\nline 2\n");
		final File common = new File(folder.getRoot(), "common");
		assertEquals("14", run(() -> FileComparator.main(new String[] { a.getPath(), b.getPath(), common.getPath() })));
		assertEquals("line one\nline ", new String(Files.readAllBytes(common.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileComparatorWithOneFileOnlyPrintsItsUsage() throws Exception {
		final File a = file("a", "x");
		assertEquals("", run(() -> FileComparator.main(new String[] { a.getPath() })));
	}

	@Test
	public void fileCompareCountsTheCommonStart() throws Exception {
		final File a = file("a", "abcdef");
		final File b = file("b", "abcxyz");
		assertEquals("3", run(() -> FileCompare.main(new String[] { a.getPath(), b.getPath() })));
	}

	/**
	 * The copiers take every argument starting with the hidden (empty) switch
	 * prefix as a switch, so source and target stay unset: they print their
	 * (empty) usage and leave the target as it is.
	 */
	@Test
	public void deltaCopiersStopAtTheEmptySwitchPrefix() throws Exception {
		final File source = file("source", "new content");
		final File target = file("target", "old");
		run(() -> DeltaCopier.main(new String[] { source.getPath(), target.getPath() }));
		run(() -> FileSynchronizer.main(new String[] { source.getPath(), target.getPath() }));
		assertArrayEquals("old".getBytes(), Files.readAllBytes(target.toPath()));
		assertFalse(new File(folder.getRoot(), "source.sig").exists());
	}
}
