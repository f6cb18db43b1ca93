package com.velronia.net.command;

import static org.junit.Assert.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SocketHandlerTest {

	/** A length header that arrives in two segments of two bytes is read whole. */
	@Test
	public void lengthSplitAcrossSegments() throws Exception {
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 1 }) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 2));
			}

			@Override
			public synchronized int available() {
				return 0;
			}
		});
		SocketHandler handler = new SocketHandler(null);
		handler.readMessageLength(in);
		assertEquals(1, handler.messageLength);
	}
}
