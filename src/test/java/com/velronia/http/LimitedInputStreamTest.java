package com.velronia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class LimitedInputStreamTest {

	@Test
	public void readingStopsAtTheLimitAndCloseDrainsTheRest() throws Exception {
		ByteArrayInputStream source = new ByteArrayInputStream("0123456789".getBytes("US-ASCII"));
		LimitedInputStream in = new LimitedInputStream(source, 6);
		byte[] buffer = new byte[4];
		assertEquals(4, in.read(buffer));
		assertEquals('4', in.read());
		assertEquals(1, in.read(buffer));
		assertEquals(-1, in.read());
		in.close();
		assertEquals(4, source.available());
		try {
			in.read();
			fail("a closed stream is not read");
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void closeReadsUpToTheLimit() throws Exception {
		ByteArrayInputStream source = new ByteArrayInputStream("0123456789".getBytes("US-ASCII"));
		new LimitedInputStream(source, 6).close();
		assertEquals(4, source.available());
	}
}
