package com.velronia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dashedPatternsAreExcluded() throws Exception {
		File dir = tmp.getRoot();
		tmp.newFile("report.txt");
		tmp.newFile("~report.txt");
		tmp.newFile("image.png");
		WildcardFileFilter filter = new TextParser().parse("*.txt; -~*");
		assertTrue(filter.accept(dir, "report.txt"));
		assertFalse(filter.accept(dir, "~report.txt"));
		assertFalse(filter.accept(dir, "image.png"));
	}
}
