/*
 * Checks Tokenizer splitting with a string delimiter, with a character delimiter plus flag, and
 * with a quote character: token counts, positional lookups through token and getToken, and the
 * results for null and empty input.
 */
package com.velronia.util;

import junit.framework.TestCase;

public class TokenizerTest extends TestCase {

	public void testTokenizer() {
		assertEquals(3, new Tokenizer(unnamed.L.m(""), unnamed.L.m("")).countTokens());
		Tokenizer st=new Tokenizer(unnamed.L.m(""), unnamed.L.m("")); 
		// Six tokens with token(5) as the last shows that token indexes from zero.
		assertEquals(6, (st).countTokens());
		assertEquals(unnamed.L.m(""), (st).token(0));
		assertEquals(unnamed.L.m(""), (st).token(5));
		
		assertEquals(unnamed.L.m(""), new Tokenizer(unnamed.L.m(""), unnamed.L.m("")).getToken(2));
		assertEquals(unnamed.L.m(""), new Tokenizer(unnamed.L.m(""), unnamed.L.m("")).getToken(6));
		// A null input yields null and an empty input yields an empty string, rather than failing
		// for a missing position.
		assertEquals(null, new Tokenizer(null, unnamed.L.m("")).getToken(2));
		assertEquals("", new Tokenizer("", unnamed.L.m("")).getToken(2));
		assertEquals(unnamed.L.m(""), new Tokenizer(unnamed.L.m(""), '.', true).getToken(2));
		assertEquals(unnamed.L.m(""), new Tokenizer(unnamed.L.m(""), unnamed.L.m("")).getToken(2));
	}
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	
	public void testQuotes() {
		Tokenizer st=new Tokenizer(unnamed.L.m(""), unnamed.L.m(""), '"', false); 
		assertEquals(3, st.getTokens().length);
		String quoted=unnamed.L.m("");
		st=new Tokenizer(quoted, unnamed.L.m(""), '"', false);
		assertEquals(3, st.countTokens());
		assertEquals(unnamed.L.m(""),  st.token(0));
		assertEquals(unnamed.L.m(""),  st.token(1));
		assertEquals(unnamed.L.m(""),  st.token(2));

		// Setting the last flag to true on the same quoted input keeps the count at three, with
		// each token checked again against its own expected value.
		st=new Tokenizer(quoted, unnamed.L.m(""), '"', true);
		assertEquals(3, st.countTokens());
		assertEquals(unnamed.L.m(""),  st.token(0));
		assertEquals(unnamed.L.m(""),  st.token(1));
		assertEquals(unnamed.L.m(""),  st.token(2));
				
	}
}
