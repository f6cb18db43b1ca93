package com.velronia.core.util.io.codec;

import org.apache.commons.codec.binary.Base64;

/** Base64 of byte arrays, for Base64Files. */
public class Codec {

	/** Encodes the bytes as Base64, in lines of 76 characters when chunked. */
	public static byte[] encode(byte[] data, boolean chunked) {
		return Base64.encodeBase64(data, chunked);
	}

	/** Encodes the bytes as Base64 in one line. */
	public static byte[] convert(byte[] data) {
		return Base64.encodeBase64(data);
	}
}
