package com.velronia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TokenizerRulesTest {

	@Test
	public void emptyTokensAreKeptOnlyWhenAsked() {
		assertEquals(2, new Tokenizer("a,,b", ",").countTokens());
		Tokenizer keep = new Tokenizer("a,,b,", ',', true);
		assertArrayEquals(new String[] { "a", "", "b", "" }, keep.getTokens());
	}

	@Test
	public void missingTokensGiveEmptyOrDefaultAndNullTextGivesNull() {
		Tokenizer t = new Tokenizer("x y", " ");
		assertEquals("", t.getToken(5));
		assertEquals("d", t.getToken(5, "d"));
		assertEquals(7, t.getInt(4, 7));
		assertNull(new Tokenizer(null, " ").getToken(0));
	}

	@Test
	public void quotedDelimitersStayInTheToken() {
		Tokenizer stripped = new Tokenizer("run \"my file\" now", " ", '"', false);
		assertArrayEquals(new String[] { "run", "my file", "now" }, stripped.getTokens());
		Tokenizer kept = new Tokenizer("run \"my file\" now", " ", '"', true);
		assertEquals("\"my file\"", kept.getToken(1));
		assertEquals("\"my file\"", kept.rawToken(1));
	}

	@Test
	public void remainderKeepsTheDelimitersOfTheRest() {
		Tokenizer t = new Tokenizer("1|2|a|b|c", "|");
		assertEquals("a|b|c", t.getRemainder(2));
		assertEquals("b|c", t.remainderAfter(2));
		assertEquals("", t.remainderAfter(4));
	}
}
