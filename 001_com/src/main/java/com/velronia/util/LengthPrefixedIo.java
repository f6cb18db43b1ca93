/*
 * Writes a string as an int byte count followed by its UTF-8 bytes, and reads it back the same
 * way. Ints and longs are written with ByteUtils and read with DeltaCodec, so the written and read
 * forms must stay compatible.
 */
package com.velronia.util;

import com.velronia.delta.DeltaCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.velronia.errors.AppException;

public class LengthPrefixedIo {

	public static void writeString(OutputStream out, String str) throws IOException {
		// The prefix counts bytes, not characters, so a two-character string with one accented
		// letter writes a length of 3.
		byte[] strBytes = str.getBytes("UTF-8");

		//Write the number of bytes
		writeInt(out, strBytes.length);

		out.write(strBytes);
	}

	public static void writeInt(OutputStream out, int value) throws IOException {
		out.write(ByteUtils.emptyBytesForInt(value));
	}

	public static void writeLong(OutputStream out, long value) throws IOException {
		out.write(ByteUtils.emptyBytesForLong(value));
	}

	public static String readString(InputStream in) throws IOException, AppException {
		int count = readInt(in);
		byte[] strBytes = new byte[count];

		// Reads exactly count bytes. If count is 5 and the stream ends after 3 bytes, the fourth
		// read returns -1 and the exception reports 5 and 4.
		for (int i = 0; i < count; i++) {
			int ch = in.read();
			if (ch == -1) {
				throw new AppException(unnamed.L.m("") + count + unnamed.L.m("") + (i + 1));
			}
			strBytes[i] = (byte) ch;
		}

		String str;
		str = new String(strBytes, "UTF-8");
		return str;
	}

	public static int readInt(InputStream in) throws AppException, IOException {
		DeltaCodec codec = new DeltaCodec();
		return codec.readInt(in);
	}

	public static long readLong(InputStream in) throws AppException, IOException {
		DeltaCodec codec = new DeltaCodec();
		return codec.readLong(in);
	}

}
