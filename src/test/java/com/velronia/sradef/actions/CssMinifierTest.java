package com.velronia.sradef.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The CSS minifier's command line and its comment stripping (its patterns and separators are hidden, empty strings). */
public class CssMinifierTest {

	@Test
	public void mainStopsAtTheHiddenEmptyFileName() {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed));
			System.setErr(new PrintStream(errors));
			CssMinifier.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertEquals("", printed.toString());
		assertTrue(errors.toString(), errors.toString().contains("ErrorCodeException"));
	}

	@Test
	public void commentsAreDroppedBeforeRulesAreSplit() {
		CssMinifier minifier = new CssMinifier();
		// with the hidden (empty) patterns each rule shrinks to its selector
		assertEquals("ab", minifier.minify("a { color: red; }\n/* note */ b{x:y}"));
		// braces inside a comment start no rule
		assertEquals("pq", minifier.minify("p{a:b} /* un{closed } */ q{c:d}"));
		assertEquals("", minifier.minify(null));
	}
}
