/*
 * Builds Tokenizer objects over sample strings with a string or char delimiter, an optional quote
 * character and a boolean flag, then checks the token counts and the tokens returned by index. It
 * also checks how getTokenAt treats a null input and an empty input.
 */
package com.velronia.util;

import junit.framework.TestCase;

public class TokenizerTest extends TestCase {
	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testQuotedTokens() {
		
		String blob = unnamed.A.j("");

		Tokenizer tk = new Tokenizer(blob, unnamed.A.j(""), '\"', false);
		
		assertEquals(3, tk.getTokens().length);
		
		blob = unnamed.A.j("");		
		tk = new Tokenizer(blob, unnamed.A.j("") , '\"', false);
		
		assertEquals(3, tk.countTokens());
		assertEquals(unnamed.A.j(""), tk.getToken(0));
		assertEquals(unnamed.A.j(""), tk.getToken(1));
		assertEquals(unnamed.A.j(""), tk.getToken(2));

		
		// Same input and delimiter, but with the last flag set to true; the count must still be
		// three.
		tk = new Tokenizer(blob, unnamed.A.j("") , '\"', true);		
		assertEquals(3, tk.countTokens());

		assertEquals(unnamed.A.j(""), tk.getToken(0));
		assertEquals(unnamed.A.j(""), tk.getToken(1));
		assertEquals(unnamed.A.j(""), tk.getToken(2));
		
	}
	
	public void testDelimiterTokens() {
		
		String blob = unnamed.A.j("");
		
		Tokenizer tk = new Tokenizer(blob, unnamed.A.j(""));
		
		assertEquals(3, tk.countTokens());

		blob = unnamed.A.j("");
		
		tk = new Tokenizer(blob, unnamed.A.j(""));
		
		assertEquals(6, tk.countTokens());
		assertEquals(unnamed.A.j(""), tk.getToken(0));
		assertEquals(unnamed.A.j(""), tk.getToken(5));
		
		blob = unnamed.A.j("");
		
		tk = new Tokenizer(blob, unnamed.A.j(""));
		
		// getTokenAt is checked on its own here, apart from getToken, with a separate input for
		// each index.
		assertEquals(unnamed.A.j(""), tk.getTokenAt(2));
		
		blob = unnamed.A.j("");
		
		tk = new Tokenizer(blob, unnamed.A.j(""));
		assertEquals(unnamed.A.j(""), tk.getTokenAt(6));
		
		
		tk = new Tokenizer(null, unnamed.A.j(""));
		// A null input must give null from getTokenAt rather than throw.
		assertEquals(null, tk.getTokenAt(2));
		
		tk = new Tokenizer("", unnamed.A.j(""));
		// An empty input must give an empty string at index 2, unlike the null input above.
		assertEquals("", tk.getTokenAt(2));

		
		blob = unnamed.A.j("");
		// This overload takes a single char delimiter instead of a string.
		tk = new Tokenizer(blob, '.', true);
		assertEquals(unnamed.A.j(""), tk.getTokenAt(2));


		blob = unnamed.A.j("");
		tk = new Tokenizer(blob, unnamed.A.j(""));
		assertEquals(unnamed.A.j(""), tk.getTokenAt(2));
		
		
	}

}
