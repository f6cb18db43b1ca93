/*
 * Byte-array helpers: copyRange returns the index-th fixed-size block of a source array, clipped
 * at its end, and concatenate joins an array of arrays in order into one new array.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import unnamed.PUASCompiledAt;

public class ByteUtils {
	private static final String EMPTY = "";

	public static byte[] copyRange(byte source[], int index, int size) {
		// Block index times size gives the start; e.g. index 2, size 4 over 10 bytes gives start 8
		// and end 12 clipped to 10, so two bytes come back.
		int start = index * size, end = start + size;
		if (start >= source.length) {
			return new byte[] {};
		}
		if (end > source.length)
			end = source.length;

		try {
			return Arrays.copyOfRange(source, start, end);
		} catch (Throwable ex) {
			System.out.println(PUASCompiledAt.j("") + start + PUASCompiledAt.j("") + end + PUASCompiledAt.j("") + source.length);
			return null;
		}
	}

	public static byte[] concatenate(byte[][] pieces) throws CheckedWrapperException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		for (int i = 0; i < pieces.length; i++) {
			byte[] p = pieces[i];
			if (p == null) {
				throw new CheckedWrapperException(PUASCompiledAt.j("") + i);
			}
			try {
				os.write(p);
			} catch (IOException ex) {
				PerfLog.logAt(40000, EMPTY, PUASCompiledAt.j(""));
			}
			// Each consumed piece is nulled in the caller's array, so calling again on the same
			// non-empty array throws at index 0.
			pieces[i] = null;
		}
		return os.toByteArray();
	}

}
