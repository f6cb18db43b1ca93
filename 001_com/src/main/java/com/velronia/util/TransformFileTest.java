/*
 * Checks that HtmlBodyExtractor.extractBody keeps certain content intact. The test reads an input
 * file, extracts the body and writes the result to an output file. It then asserts that each of a
 * set of substrings occurs as many times in the extracted text as in the original.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

import unnamed.StringDecoder;

public class TransformFileTest extends TestCase {

	public void testTransform() {

		try {

			File f = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			File out = new File(StringDecoder.decode(""), StringDecoder.decode(""));
			// The output file is written before the assertions run, so it stays on disk for
			// inspection even when a count check fails.
			String original = FileUtils.readFile(f, "");
			String updated = new HtmlBodyExtractor ().extractBody(original);
			FileUtils.writeFile(out, updated);

			// Each assertion compares occurrence counts only. Moved or reordered matches still
			// pass, but any dropped or duplicated occurrence fails with both counts shown.
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));
			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));

			assertEquals(StringUtils.countMatches(updated, ""), StringUtils.countMatches(original, ""));
			assertEquals(StringUtils.countMatches(updated, ""), StringUtils.countMatches(original, ""));

			assertEquals(StringUtils.countMatches(updated, StringDecoder.decode("")), StringUtils.countMatches(original, StringDecoder.decode("")));

		} catch (IOException e1) {
			// An IOException while reading or writing fails the test with its message instead of
			// ending it with an error.
			fail(e1.getMessage());
		}
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
