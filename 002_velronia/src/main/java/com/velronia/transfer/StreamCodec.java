/*
 * Wraps FileCipher2 with one key constant for byte arrays and streams, and computes digests
 * through DigestUtils. encode calls FileCipher2's decrypt and decode calls its encrypt, and the
 * stream wrappers pair the same way. The byte methods log an ErrorCodeException and return null.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.DigestUtils;
import com.velronia.util.FileCipher2;
import com.velronia.perflog.PerfLog;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.PUASCompiledAt;

//Apply the same key
public class StreamCodec {
	private static final String EMPTY = "";

	/**
	 * DigestTest expects the result of this call to be 16 bytes long.
	 */
	byte[] toDigest(byte[] data) {
		return DigestUtils.digestWithDefault(data);
	}

	/**
	 * Returns null after logging when FileCipher2 raises ErrorCodeException, so callers must check
	 * for null.
	 */
	byte[] encode(byte[] bytesToEncode) {
		try {
			return FileCipher2.decryptBytes(bytesToEncode, EMPTY);
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, PUASCompiledAt.j("") + e.getMessage());
		}
		return null;
	}

	byte[] decode(byte[] bytesToDecode) {
		try {
			return FileCipher2.encryptBytes(bytesToDecode, EMPTY);
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, PUASCompiledAt.j("") + e.getMessage());
		}
		return null;
	}

	/**
	 * Each wrapper builds its own FileCipher2 instance, so no cipher state is shared between
	 * streams.
	 */
	InputStream wrapDecodingInput(InputStream is) {
		return new FileCipher2(true).encryptingInputStream(is, EMPTY);
	}

	OutputStream wrapDecodingOutput(OutputStream os) {
		return new FileCipher2(true).decryptingOutputStream(os, EMPTY);
	}

	InputStream wrapEncodingInput(InputStream is) {
		return new FileCipher2(true).decryptingInputStream(is, EMPTY);
	}

	OutputStream wrapEncodingOutput(OutputStream os) {
		return new FileCipher2(true).encryptingOutputStream(os, EMPTY);
	}

}
