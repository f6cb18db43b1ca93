/*
 * Checks buildQueryWithParam against an expected string for a one-entry parameter map, then runs
 * it a second time after changing that entry's value.
 */
package com.velronia.wefmanager.model;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class UrlBuilderTest {

	@Before
	public void setUp() throws Exception {
	}

	@Test
	public void testBuildQueryWithParam() {
		UrlBuilder builder = new UrlBuilder();
		String[] values = new String[1];
		String path = StringDecoder.decode("");
		
		String key = StringDecoder.decode("");
		String value = StringDecoder.decode("");
		
		Map<String, String[]> params  = new HashMap<String, String[]>();
		values[0] = StringDecoder.decode("");
		params.put(StringDecoder.decode(""), values);
		String expected = StringDecoder.decode(""); 
		// The comparison is exact, so any change to separators or encoding in buildQueryWithParam
		// must also be made in the expected string.
		String actual = builder.buildQueryWithParam(path, params, key, value);
		Assert.assertEquals(expected, actual);
		
		String value2 = StringDecoder.decode(""); 
		// Writes into the same array that is already stored in the map, so the existing entry sees
		// the new value too; the second result is not compared, and only a message is printed.
		values[0] = value2;
		params.put(StringDecoder.decode(""), values);
		actual = builder.buildQueryWithParam(path, params, key, value);
		String msg = StringDecoder.decode("");	
		System.out.println(msg);
	}
	
	@After
	public void tearDown() throws Exception {
	}

}
