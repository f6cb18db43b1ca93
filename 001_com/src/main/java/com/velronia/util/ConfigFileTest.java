/*
 * Exercises HtmlParser on two files read through FileUtils2: the first must parse into one text
 * and two comments holding expected fragments, and the second must fill the values of two KeyValue
 * headers from its comments. A read failure prints its stack trace instead of failing the test.
 */
package com.velronia.util;

import com.velronia.http.KeyValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ConfigFileTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFileRoundTrip() {
		try {
			String body = FileUtils2.readFile(new File(StringDecoder.decode(""), StringDecoder.decode("")));

			HtmlParser parser = new HtmlParser(body);
			assertEquals(1, parser.getTexts().size());
			List comments;
			// The comment list is kept so that both entries can be checked in order.
			assertEquals(2, (comments = parser.getComments()).size());
			assertTrue(((String) comments.get(0)).contains(StringDecoder.decode("")));
			assertTrue(((String) comments.get(1)).contains(StringDecoder.decode("")));

			body = FileUtils2.readFile(new File(StringDecoder.decode(""), StringDecoder.decode("")));
			parser = new HtmlParser(body);

			List headers = new ArrayList();
			headers.add(new KeyValue(StringDecoder.decode(""), ""));
			headers.add(new KeyValue(StringDecoder.decode(""), ""));
			// After this call the same list must hold the expected values at positions 0 and 1,
			// replacing the empty values given here.
			parser.fillFromComments(headers);
			assertEquals(StringDecoder.decode(""), ((KeyValue) headers.get(0)).getValue());
			assertEquals(StringDecoder.decode(""), ((KeyValue) headers.get(1)).getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
