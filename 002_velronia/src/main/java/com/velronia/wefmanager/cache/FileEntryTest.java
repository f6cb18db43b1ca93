/*
 * Checks FileEntry's static suffixOf and baseName helpers by comparing each result with an
 * expected decoded string, and in some cases with an empty string.
 */
package com.velronia.wefmanager.cache;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class FileEntryTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testSuffixOf() {
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.suffixOf(StringDecoder.decode("")));
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.suffixOf(StringDecoder.decode("")));
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.suffixOf(StringDecoder.decode("")));
        // These two suffixOf inputs are expected to yield no suffix at all, that is, an empty
        // string.
        Assert.assertEquals("", FileEntry.suffixOf(StringDecoder.decode("")));
        Assert.assertEquals("", FileEntry.suffixOf(StringDecoder.decode("")));
	}

	@Test
	public void testBaseName() {
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.baseName(StringDecoder.decode("")));
        // This baseName input is expected to yield an empty string instead of a name.
        Assert.assertEquals("", FileEntry.baseName(StringDecoder.decode("")));
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.baseName(StringDecoder.decode("")));
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.baseName(StringDecoder.decode("")));
        Assert.assertEquals(StringDecoder.decode(""), FileEntry.baseName(StringDecoder.decode("")));
	}

}
