package com.velronia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilRulesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void numbersTurnIntoBigEndianBytesAndBack() {
		assertEquals(-123456789, ByteUtils.bytesToInt(ByteUtils.emptyBytesForInt(-123456789)));
		assertEquals(0x0102030405060708L, ByteUtils.bytesToLong(ByteUtils.emptyBytesForLong(0x0102030405060708L)));
		assertEquals(8, ByteUtils.intsToBytes(new int[] { 1, 2 }).length);
		assertEquals(1.5f, ByteUtils.bytesToFloat(ByteUtils.floatToBytes(1.5f)), 0f);
		assertEquals(50000, ByteCodec.bytesToInt(ByteCodec.intToBytes(50000)));
		assertEquals(-2L, ByteCodec.bytesToLong(ByteCodec.longToBytes(-2L)));
	}

	@Test
	public void usageOfATreeCountsItsFilesAndBytes() throws Exception {
		File root = dir.newFolder("root");
		Files.write(new File(root, "a.txt").toPath(), new byte[10]);
		File sub = new File(root, "sub");
		sub.mkdir();
		Files.write(new File(sub, "b.txt").toPath(), new byte[5]);
		Files.write(new File(sub, "skip.txt").toPath(), new byte[100]);

		UsageRecord all = UsageScanner.summarize(root, null, true);
		assertEquals(3, all.getCount());
		assertEquals(115L, all.getBytes());
		assertEquals(2, all.getChild(root, "sub").getCount());

		UsageRecord some = UsageScanner.summarize(root, null, false, new FileAcceptor() {
			@Override
			public boolean accept(File f) {
				return f.getName().startsWith("skip");
			}
		});
		assertEquals(2, some.getCount());
		assertEquals(15L, some.getBytes());
	}

	/** After a shrink the ring buffer keeps its newest items and adds after them. */
	@Test
	public void ringBufferAddsAfterAShrink() throws Exception {
		RingBuffer<Integer> buffer = new RingBuffer<Integer>(4);
		buffer.add(1);
		buffer.add(2);
		buffer.add(3);
		buffer.resize(2);
		buffer.add(4);
		assertArrayEquals(new Object[] { 3, 4 }, buffer.toArray());
	}
}
