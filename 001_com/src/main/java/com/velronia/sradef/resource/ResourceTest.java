/*
 * JUnit 4 tests. One feeds fixed parameter lines to RequestProcessor.parseParameters and checks
 * entries of the returned Hashtable. The other checks that HashUtil.hashString gives the same text
 * as Tomcat's MD5 digest encoded by MD5Encoder for identical ISO-8859-1 bytes.
 */
package com.velronia.sradef.resource;

import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.apache.tomcat.util.security.ConcurrentMessageDigest;
import org.apache.tomcat.util.security.MD5Encoder;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class ResourceTest {
	
	/**
	 * Setup and teardown are empty, and each test builds its own objects.
	 */
	@Before
	public void setUp() throws Exception {
	}
	@After
	public void tearDown() throws Exception {
	}
	@Test
	public void testParams() {
		String line =
				StringDecoder.decode("");
		RequestProcessor client = new RequestProcessor();
		Hashtable h = client.parseParameters(line);
		Assert.assertEquals(h.get(StringDecoder.decode("")), StringDecoder.decode(""));


		Assert.assertEquals(h.get(StringDecoder.decode("")), StringDecoder.decode(""));

		line =
				StringDecoder.decode("");
		// The second line is parsed by a new RequestProcessor, so its table starts from a fresh
		// instance.
		client = new RequestProcessor();
		h = client.parseParameters(line);
		Assert.assertEquals(h.get(StringDecoder.decode("")), StringDecoder.decode(""));


		Assert.assertEquals(h.get(StringDecoder.decode("")), StringDecoder.decode(""));

		Assert.assertEquals(h.get(StringDecoder.decode("")), StringDecoder.decode(""));
	}
	
	@Test
	public void testDigest() {
		
		String s = 
			StringDecoder.decode("");
		
		try {
			// The initial value of s is replaced by the file contents. A missing or unreadable
			// file fails the test instead of hashing the initial value.
			s = FileUtils2.readString(new File(StringDecoder.decode(""), StringDecoder.decode("")));
		} catch (FileNotFoundException ex) {
			Assert.fail(ex.getMessage());
		} catch (IOException ex) {
			Assert.fail(ex.getMessage());
		}

		// Both sides encode the text as ISO-8859-1, one byte per character, so the two hashes are
		// computed over the same bytes.
		byte[] digest = ConcurrentMessageDigest.digestMD5(s.getBytes(StandardCharsets.ISO_8859_1));
		String expected = MD5Encoder.encode(digest);
		Assert.assertEquals(HashUtil.hashString(s, StandardCharsets.ISO_8859_1), expected);
	}
}
