/*
 * Reads a file's bytes and checks that StreamCodec.toDigest yields a 16-byte digest; an
 * IOException while reading is printed rather than failing the test.
 */
package com.velronia.transfer;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.PUASCompiledAt;

public class DigestTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testDigestLength() {
		File f = new File(PUASCompiledAt.j(""), PUASCompiledAt.j(""));
		try {
			byte[] d = new StreamCodec().toDigest(FileUtils2.readFileBytes(f));
			Assert.assertEquals(16L, d.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
