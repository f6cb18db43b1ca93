package com.velronia.mail.core.net.stream;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

public class EndTermWriterTest {

	private static String write(String text) throws Exception {
		StringWriter out = new StringWriter();
		EndTermWriter writer = new EndTermWriter(out);
		writer.write(text);
		writer.close();
		return out.toString();
	}

	@Test
	public void linesEndInCrlfAndLeadingDotsAreDoubled() throws Exception {
		assertEquals("a\r\n..b\r\nc.d\r\n.\r\n", write("a\n.b\r\nc.d"));
		assertEquals("x\r\n.\r\n", write("x\r\n"));
		assertEquals("x\r\n.\r\n", write("x\r"));
		assertEquals(".\r\n", write(""));
	}
}
