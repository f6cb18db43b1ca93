package com.velronia.delta;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CircularBufferTest {

	/** After a resize the buffer keeps its newest bytes and appends after them, full or not. */
	@Test
	public void appendAfterResize() throws Exception {
		CircularBuffer shrunk = new CircularBuffer(4, new byte[] { 1, 2, 3 });
		shrunk.resize(2);
		shrunk.append((byte) 4);
		assertArrayEquals(new byte[] { 3, 4 }, shrunk.toArray());

		CircularBuffer grown = new CircularBuffer(2, new byte[] { 1, 2 });
		grown.resize(4);
		grown.append((byte) 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, grown.toArray());
	}

	/** The same in the twin RollingHash. */
	@Test
	public void writeAfterResize() throws Exception {
		RollingHash shrunk = new RollingHash(4, new byte[] { 1, 2, 3 });
		shrunk.resize(2);
		shrunk.write((byte) 4);
		assertArrayEquals(new byte[] { 3, 4 }, shrunk.toArray());

		RollingHash grown = new RollingHash(2, new byte[] { 1, 2 });
		grown.resize(4);
		grown.write((byte) 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, grown.toArray());
	}
}
