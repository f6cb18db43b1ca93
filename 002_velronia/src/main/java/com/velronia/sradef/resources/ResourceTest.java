/*
 * JUnit tests for two helpers. The first checks that DigestUtils.hexDigest matches an MD5 computed
 * over the same file content with Tomcat's digest utilities. The second checks the values stored
 * under given keys after a SearchItem parse.
 */
package com.velronia.sradef.resources;

import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;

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

public class ResourceTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}
	
	@Test
	public void testFileChecksum() {
		String resp = unnamed.A.j("");
		// A missing or unreadable file fails the test with the exception's message instead of
		// letting the exception propagate.
		try {
			resp = FileUtils2.readFileToString(new File(unnamed.A.j(""), unnamed.A.j("")));
		} catch (FileNotFoundException fnf) {
			Assert.fail(fnf.getMessage());
		} catch (IOException ioe) {
			Assert.fail(ioe.getMessage());
		}
		// The reference digest uses the same ISO-8859-1 charset that is passed to hexDigest below.
		byte[] fileContent= resp.getBytes(StandardCharsets.ISO_8859_1); 
		String expectedChecksun = MD5Encoder.encode(ConcurrentMessageDigest.digestMD5(new byte[][]{fileContent}));
		Assert.assertEquals(DigestUtils.hexDigest(resp, StandardCharsets.ISO_8859_1),expectedChecksun);
	}
	
	@Test
	public void testParsing() {
		
		String str = unnamed.A.j("");  
		SearchItem ourParser = new SearchItem();
		Hashtable resp = ourParser.parse(str);
		Assert.assertEquals(resp.get(unnamed.A.j("")),unnamed.A.j(""));
		Assert.assertEquals(resp.get(unnamed.A.j("")),unnamed.A.j(""));
		
		str = unnamed.A.j("");  
		// A new parser is created for the second input, so nothing left over from the first parse
		// can affect the results.
		ourParser = new SearchItem();
		resp = ourParser.parse(str);
		Assert.assertEquals(resp.get(unnamed.A.j("")),unnamed.A.j(""));
		Assert.assertEquals(resp.get(unnamed.A.j("")),unnamed.A.j(""));
		Assert.assertEquals(resp.get(unnamed.A.j("")),unnamed.A.j(""));
	}
}
