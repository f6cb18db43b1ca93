/*
 * Converts between bytes and Base64-style text. decode looks each character up in DECODE_TABLE,
 * which the static block fills once, skips characters that map to -1, and packs six bits per valid
 * character into bytes. encode turns each group of three bytes into four ALPHABET characters and
 * uses ALPHABET[64] for positions that a short final group lacks.
 */
package com.velronia.ajaxfe.client;

public class Base64 {

	private static char[] ALPHABET = unnamed.L.m("").toCharArray();
	private static byte[] DECODE_TABLE = new byte[256];

	static {
		int i = 0;
		// Every entry starts at -1, meaning invalid, and only the 64 codes set below become digit
		// values: 'A' (65) becomes 0, 'a' (97) becomes 26, '0' (48) becomes 52, '+' becomes 62 and
		// '/' becomes 63.
		for (i = 0; i < 256; i = i) {
			DECODE_TABLE[i++] = -1;
		}
		for (i = 65; i <= 90; i++) {
			DECODE_TABLE[i] = (byte) (i - 65);
		}
		for (i = 97; i <= 122; i++) {
			DECODE_TABLE[i] = (byte) ((26 + i) - 97);
		}
		for (i = 48; i <= 57; i++) {
			DECODE_TABLE[i] = (byte) ((52 + i) - 48);
		}
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;
	}

	public static byte[] decode(char[] data) {
		int len = data.length;
		int i = 0;
		for (i = 0; i < data.length; i = i) {
			// A char above 255 would index past the 256-entry table, so it is counted as invalid
			// before the lookup; padding and whitespace are dropped the same way.
			if (data[i] > 255 || DECODE_TABLE[data[i]] < 0) {
				len--;
			}
			i++;
		}

		final int len4 = len / 4;
		// Every four valid chars make three bytes, and a remainder of 3 or 2 adds 2 or 1 byte, so
		// 7 valid chars give 1*3 + 2 = 5 bytes.
		byte[] data64 = new byte[len4 * 3 + (len % 4 == 3 ? 2 : 0) + (len % 4 == 2 ? 1 : 0)];
		int i4 = 0, i3 = 0;
		int index = 0;
		byte tmp = 0;
		for (i = 0; i < data.length; i = i) {
			byte b = data[i] > 255 ? -1 : DECODE_TABLE[data[i]];
			if (b >= 0) {
				i4 += 6;
				// The high bits of i3 overflow away harmlessly, because only its lowest i4 + 8
				// bits are ever read.
				i3 = (i3 << 6) | b;
				if (i4 >= 8) {
					i4 -= 8;
					tmp = (byte) (i3 >> i4 & 0xFF);
					data64[index++] = tmp;
				}
			}
			i++;
		}

		if (index != data64.length) {
			throw new Error(new StringBuilder(unnamed.L.m("")).append(index).append(unnamed.L.m("")).append(data64.length)
					.append(unnamed.L.m("")).toString());
		}
		return data64;
	}

	public static char[] encode(byte[] data) {
		char[] out = new char[((data.length + 2) / 3) * 4];
		int inb = 0;
		for (int i = 0, index = 0; i < data.length; i = inb) {
			boolean inn = false, inm = false;

			// Each pass takes up to three bytes and leaves inb at the start of the next group; inn
			// and inm record whether the second and third bytes exist.
			int val = (0xff & (int) data[inb++]) << 8;
			if (inb < data.length) {
				val |= (0xff & (int) data[inb]);
				inn = true;
			}
			val <<= 8;
			if (++inb < data.length) {
				val |= (0xff & (int) data[inb]);
				inm = true;
			}
			// Absent bytes become ALPHABET[64], so ALPHABET needs 65 entries; a lone byte 0x4D
			// yields indexes 19 and 16, then two of index 64.
			out[index + 3] = ALPHABET[inm ? (val & 0x3F) : 64];
			val >>= 6;
			out[index + 2] = ALPHABET[inn ? (val & 0x3F) : 64];
			val >>= 6;
			out[index + 1] = ALPHABET[val & 0x3F];
			val >>= 6;
			out[index + 0] = ALPHABET[val & 0x3F];
			inb++;
			index += 4;
		}

		return out;
	}
}
