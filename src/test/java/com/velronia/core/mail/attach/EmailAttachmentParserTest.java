package com.velronia.core.mail.attach;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EmailAttachmentParserTest {

	@Test
	public void mainStopsAtTheUnnamedSystemProperty() {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out));
		try {
			EmailAttachmentParser.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString(), out.toString().contains("key can't be empty"));
	}
}
