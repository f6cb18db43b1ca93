/*
 * Drives LabelParser over a series of fixed input strings and checks that each parsed UserAgent
 * carries the expected user agent, browser and engine values. Each case builds its expected object
 * with the four-argument package-private constructor and reads the package-private fields
 * directly, which works only because the test shares the parser's package. The raw field is never
 * compared, and getOs is not exercised here. A second test checks marker detection on an empty
 * string, and setUp and tearDown add nothing beyond the framework defaults.
 */
package com.velronia.process.parse;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class UserAgentParserTest extends TestCase {

	/**
	 * Every case follows the same three steps: parse with a fresh LabelParser built from the
	 * input, build the expected UserAgent, then assert the three parsed fields. The cases share
	 * the input, expected and actual variables, so each block must reassign all three before
	 * asserting, or it would check the previous case's values.
	 */
	public void testParsing() {
		String input;
		UserAgent expected;
		UserAgent actual;
		
		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		// Fields are compared one at a time because UserAgent defines no equals method, so
		// assertEquals on the two objects would compare identity and pass only for the very same
		// instance.
		expected = new UserAgent(input, "", "", "");
		// A single failed assertEquals stops the whole method, so once an earlier case fails, the
		// later cases in this test are not run.
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, StringDecoder.decode(""), "", StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, "", StringDecoder.decode(""), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		// Empty input: the parser is expected to leave all three fields empty, unlike the
		// one-argument UserAgent constructor, whose browser default is "Unknown".
		input = "";
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, "", "", ""); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, "", StringDecoder.decode(""), ""); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, "", StringDecoder.decode(""), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				StringDecoder.decode("" ), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				StringDecoder.decode("" ), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		
		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		// Here the expected browser is the empty literal while user agent and engine come from
		// decoded strings, covering a parse that fills only some fields.
		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				"", StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		
		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""), "", 
				StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				StringDecoder.decode("" ), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		
		// Same empty input as the earlier case, but only the engine is expected as the empty
		// literal, with the other two taken from decoded strings.
		input = "";
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				StringDecoder.decode("" ), ""); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""), 
				StringDecoder.decode(""), 
				StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		
		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				StringDecoder.decode("" ), StringDecoder.decode("")); 
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);

		input = StringDecoder.decode("");
		actual = new LabelParser(input).parse();
		expected = new UserAgent(input, 
				StringDecoder.decode(""),  
				StringDecoder.decode("" ), StringDecoder.decode("")); 
		UserAgent copy = expected;
		assertEquals(expected.userAgent, actual.userAgent);
		assertEquals(expected.browser, actual.browser);
		assertEquals(expected.engine, actual.engine);
	}

	/**
	 * Delegates straight to the framework, so no state is cleared between test methods beyond what
	 * each method sets up for itself.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testEmptyInput() {
		String str;
		
		str = "";
		// containsMarker is expected to return true even for an empty string, so a change that
		// makes it return false on empty input breaks this test.
		assertTrue(new LabelParser(str).containsMarker());
	}
	
	/**
	 * No shared fixture is prepared, and every test builds its own LabelParser.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

}
