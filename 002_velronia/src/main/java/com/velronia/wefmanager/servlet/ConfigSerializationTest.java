/*
 * JUnit test that launches the server once and then posts parameter maps through HttpFetcher,
 * checking the text that comes back. testSerialization runs the checks in a fixed order. Each
 * serialize call passes the header value saved in state from the previous fetch into the next one,
 * so all checks share one client state. checkUid parses its response with PropertiesReader and
 * clears state when the value does not match, so the next request starts without the saved header.
 */
package com.velronia.wefmanager.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velronia.sradef.Launcher;
import com.velronia.codes.PropertiesReader;
import com.velronia.http.HttpFetcher;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class ConfigSerializationTest {
	/**
	 * Static because JUnit makes a new instance for each test method, so the launch in setUp
	 * happens only once per JVM.
	 */
	static boolean initialized = false;
	/**
	 * Header value from the last fetch; while it is null, serialize builds its HttpFetcher without
	 * one.
	 */
	String state;
	String key = "";
	String expectedValue = "";

	@Test
	public void testSerialization() {
		// The order matters: every later check reuses the state left by the fetch before it.
		assertTrue(checkUid("", ""));
		
		checkContains(StringDecoder.decode(""));
		testRemoval();
		checkContainsValue("");
		testExpectedValue();
		testMultipleKeys();
		testAbsent();
	}
	
	private boolean checkUid(String uid, String expected) {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		values.put("uid", uid);
		values.put("", expected);
		String content = serialize(values);
		PropertiesReader read = new PropertiesReader(content);
		assertTrue(read.isLoaded());
		String value = read.getValue(StringDecoder.decode(""), StringDecoder.decode(""));
		assertNotNull(value);
		
		if (value.equals("")) {
			return true;
		}
		state = null;
		return false;
	}

	private void checkContains(String field) {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		String content = serialize(values);		
		// The check is indexOf > 0, so the field must appear after the first character; a match at
		// position 0 counts as absent.
		assertTrue(content.indexOf(field) > 0);
	}
	
	private void testMultipleKeys() {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		values.put(StringDecoder.decode(""), "");
		String content = serialize(values);		
		PropertiesReader read = new PropertiesReader(content);		
		String value = read.getValue(StringDecoder.decode(""), StringDecoder.decode(""));		
		assertEquals(StringDecoder.decode(""), value);
		// The same map is reused, so this second request carries every entry of the first plus
		// this put.
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		content = serialize(values);
		read = new PropertiesReader(content);
		value = read.getValue(StringDecoder.decode(""), StringDecoder.decode(""));
		assertEquals("", value);
	}	

	@After
	public void tearDown() throws Exception {
	}
	
	private void checkContainsValue(String value) {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		String content = serialize(values);		
		assertTrue(content.indexOf(value) > 0);
	}
	
	private void testExpectedValue() {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		String field = StringDecoder.decode("");
		values.put(StringDecoder.decode(""), field);
		values.put(StringDecoder.decode(""), expectedValue);
		String content = serialize(values);		
		assertTrue(content.indexOf(expectedValue) > 0);
	}
	
	private void testAbsent() {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		String content = serialize(values);		
		// Passes when expectedValue is missing or only found at position 0.
		assertFalse(content.indexOf(expectedValue) > 0);
	}

	private void testRemoval() {
		Map<String, String> values = newParams();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		String field = StringDecoder.decode("");
		values.put(StringDecoder.decode(""), field);
		
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		assertTrue(serialize(values).indexOf(field) > 0);
		
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		// The map still holds all earlier entries, so the only difference from the request above
		// is the extra put just before it.
		assertFalse(serialize(values).indexOf(field) > 0);
	}

	@Before
	public void setUp() throws Exception {
		// Launcher.main runs on the first setUp only; later tests skip it.
		if (!initialized) {
			Launcher.main(new String[0]);
			initialized = true;
		}		
	}	

	private Map<String, String> newParams() {
		// Hashtable rejects null keys and values, so a null uid or expected value passed in would
		// throw NullPointerException before any request is sent.
		Map<String, String> values = new Hashtable<String, String>();
		values.put(StringDecoder.decode(""), StringDecoder.decode(""));
		return values;
	}
	
	private String serialize(Map<String, String> values) {
		try {
			HttpFetcher helper;
			String ret;
			// Both branches fetch the same way. They differ only in whether the saved header value
			// goes to the constructor, and both store the new header value for the next call.
			if (state != null) {
				helper = new HttpFetcher(state);
				ret = helper.fetchText(key, values);
				state = helper.getDefaultHeaderValue();
			} else {
				helper = new HttpFetcher();
				ret = helper.fetchText(key, values);
				state = helper.getDefaultHeaderValue();
			}				
			return ret;
		} catch (IOException e) {
			// fail throws AssertionError, so the null below is never actually returned.
			fail(e.getMessage());
		}
		return null;
	}
	
}
