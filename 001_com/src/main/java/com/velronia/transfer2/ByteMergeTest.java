/*
 * Checks that ChunkUtil.concat joins two byte arrays into one whose decoded text equals the
 * expected string; a ConfigException is only printed and does not fail the test.
 */
package com.velronia.transfer2;

import com.velronia.errors.ConfigException;

import org.junit.Assert;
import org.junit.Test;

public class ByteMergeTest {

	@Test
	public void testMerge() {
		byte[][] arr = new byte[2][];
		arr[0] = unnamed.L.m("").getBytes();
		arr[1] = unnamed.L.m("").getBytes();
		try {
			byte[] b = ChunkUtil.concat(arr);
			String s = new String(b);
			String expected = unnamed.L.m("");
			Assert.assertEquals(expected, s);
		} catch (ConfigException e) {
			e.printStackTrace();
		}
		
	}
}
