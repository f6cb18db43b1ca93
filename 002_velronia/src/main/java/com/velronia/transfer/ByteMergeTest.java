/*
 * Checks that ByteUtils.concatenate joins two byte arrays into one whose text equals an expected
 * string; a CheckedWrapperException is printed rather than failing the test.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.CheckedWrapperException;

import org.junit.Assert;
import org.junit.Test;

import unnamed.PUASCompiledAt;

public class ByteMergeTest {

	@Test
	public void testMerge() {
		byte[][] ab = new byte[][] { PUASCompiledAt.j("").getBytes(), PUASCompiledAt.j("").getBytes() };

		try {
			Assert.assertEquals(PUASCompiledAt.j(""), new String(ByteUtils.concatenate(ab)));
		} catch (CheckedWrapperException e) {
			e.printStackTrace();
		}
	}

}
