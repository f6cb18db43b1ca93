package com.velronia.core.mail.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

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

	@Test
	public void plainTextMessageGoesThroughThePlainRewriter() throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setText("hello");
		message.saveChanges();
		boolean changed = new EmailAttachmentParser().transformMessage(message, new LineRewriter() {
			public String rewriteHtml(String html) {
				return "html:" + html;
			}

			public String rewritePlain(String text) {
				return "plain:" + text;
			}
		});
		assertTrue(changed);
		assertEquals("plain:hello", message.getContent());
	}
}
