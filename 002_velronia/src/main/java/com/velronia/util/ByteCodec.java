/*
 * Converts primitives, strings and their arrays to and from byte arrays, with every multi-byte
 * value in big-endian order. Each encoder has a matching decoder built on the same single-value
 * helpers; for example, intArrayToBytes and bytesToIntArray both work through intToBytes and
 * bytesToInt four bytes at a time. Numeric arrays carry no header, so the decoder infers their
 * count from the byte length, while boolean and string arrays start with a 4-byte count. For the
 * input shapes they check, decoders return null for arrays and 0, false or 0.0 for single values
 * instead of throwing.
 */
package com.velronia.util;

/**
 * Routines to encode/decode objects into a byte[]
 *
 */
public class ByteCodec {
	
	/**
	 * Reads the layout written by booleanArrayToBytes: a 4-byte big-endian count, then the bits
	 * packed most significant first. Returns null when the header is missing, or when the count is
	 * negative or needs more bits than the payload holds. The long cast keeps (length - 4) * 8
	 * from overflowing int. For 00 00 00 03 A0 the count is 3, and bits 7, 6 and 5 of 0xA0 give
	 * true, false, true.
	 */
	public static boolean[] bytesToBooleanArray(byte[] in) {
		if (in == null || in.length < 4 ) {
			return null;
		}
		
		int 	bytePos = 0;
		int 	bitPos = 7;
		byte[] 	lengthArray = new byte[] { in[0], in[1], in[2], in[3]};
		int 	count = bytesToInt( lengthArray);
		if ( count < 0 || count > (long) (in.length - 4) * 8) {
			return null;
		}
		
		boolean[] outcome = new boolean[ count];
		bytePos += 4;
		
		for (int i = 0; i < outcome.length; i++) {
			// The byte is sign-extended to int, but the mask with 1 after the shift keeps only the
			// wanted bit, so negative bytes still decode correctly.
			int tempByte = in[bytePos];
			tempByte = tempByte >> bitPos;
			tempByte = tempByte & 1;
			bitPos--;
			outcome[i] = tempByte == 1;
			
			// After bit 0 the next byte is used; with a count of 8, bytePos steps past the last
			// byte only after the final read.
			if (bitPos < 0) {
				bitPos = 7;
				bytePos++;
			}
		}
		
		return outcome;
	}
	
	/**
	 * Any nonzero first byte is true; null or empty input gives false.
	 */
	public static boolean bytesToBoolean(byte[] in) {
		if ( in == null || in.length == 0) {
			return false;
		}
		return in[0] != 0;
	}
	
	/**
	 * Null or empty input gives 0, the same as an encoded zero byte.
	 */
	public static byte bytesToByte(byte[] in) {
		if ( in == null || in.length == 0) {
			return 0;
		}
		return in[0];
	}
	
	
	
	/**
	 * Uses eight bytes per value with no count header, so bytesToLongArray infers the count from
	 * the total length.
	 */
	public static byte[] longArrayToBytes(long[] inArray) {
		if ( inArray == null) {
			return null;
		}
		
		byte[] outcome = new byte[ inArray.length * 8];
		int pos = 0;
		for (int i = 0; i < inArray.length; i++) {
			System.arraycopy( longToBytes( inArray[i]), 0, outcome, pos, 8);
			pos += 8;
		}
		return outcome;
	}
	
	public static byte[] booleanToBytes(boolean in) {
		return new byte[] { in ? (byte) 1 : (byte)0};
	}
	
	/**
	 * Writes a 4-byte count, then the bits eight to a byte, most significant bit first, with the
	 * last byte zero-padded. Ten values take 10 / 8 = 1 byte plus one for the remainder, so 4 + 2
	 * = 6 bytes in all.
	 */
	public static byte[] booleanArrayToBytes(boolean[] inArray) {
		if ( inArray == null) {
			return null;
		}
		
		byte[] lengthBytes = intToBytes( inArray.length);
		int lengthArrayOfBytes = inArray.length / 8;
		if ( inArray.length % 8 != 0) {
			lengthArrayOfBytes += 1;
		}
		byte[] outcome = new byte[ lengthBytes.length + lengthArrayOfBytes];
		
		int pos = 0;
		System.arraycopy( lengthBytes, 0, outcome, pos, lengthBytes.length);
		pos += lengthBytes.length;
		
		int bitPos = 7;
		for (int i = 0; i < inArray.length; i++) {
			// The new array starts zeroed, so OR-ing each set bit into place is enough and false
			// bits leave zeros.
			outcome[pos] = (byte) (outcome[pos] | ( (inArray[i] ? 1 : 0) << bitPos));
			bitPos--;
			// When the count is a multiple of 8, pos ends one past the array, but no write
			// follows, so that index is never used.
			if (bitPos < 0) {
				bitPos = 7;
				pos++;
			}
		}
		
		return outcome;
	}
	
	/**
	 * Odd lengths return null because every short needs two bytes.
	 */
	public static short[] bytesToShortArray(byte[] in) {
		if ( in == null || in.length % 2 != 0) {
			return null;
		}
		short[] outcome = new short[ in.length /2];
		for (int i = 0; i < outcome.length; i++) {
			outcome[i] = bytesToShort( new byte[] { in[2*i], in[ 2*i + 1 ] });
		}
		return outcome;
	}
	
	public static byte[] byteToBytes(byte in) {
		return new byte[] { in };
	}
	
	/**
	 * Returns the same array reference and makes no copy, so the caller and receiver share it.
	 */
	public static byte[] wrapBytes(byte[] in) {
		return in;
	}
	
	public static byte[] intArrayToBytes(int[] inArray) {
		if ( inArray == null) {
			return null;
		}
		byte[] outcome = new byte[ inArray.length * 4];
		int pos = 0;
		for (int i = 0; i < inArray.length; i++) {
			System.arraycopy( intToBytes( inArray[i]), 0, outcome, pos, 4);
			pos += 4;
		}
		return outcome;
	}
	
	public static int[] bytesToIntArray(byte[] in) {
		if ( in == null || in.length % 4 != 0) {
			return null;
		}
		int[] outcome = new int[ in.length /4];
		for (int i = 0; i < outcome.length; i++) {
			outcome[i] = bytesToInt( new byte[] { in[4*i], in[ 4*i + 1 ], in[ 4*i + 2 ], in[ 4*i + 3 ]});
		}
		return outcome;
	}

	
	/**
	 * Uses the platform default charset, as stringToBytes does, so a round trip holds only when
	 * both sides share that default.
	 */
	public static String bytesToString(byte[] byteArray) {
		if ( byteArray == null) {
			return null;
		}
        return new String(byteArray);
    }

	
	/**
	 * Reads the layout from stringArrayToBytes: a 4-byte count, one 4-byte length per string, then
	 * the string bytes back to back. A length of zero or less leaves that slot null, so both null
	 * and empty strings come back as null. Returns null if the length table or any string runs
	 * past the end of the input.
	 */
	public static String[] bytesToStringArray(byte[] byteArray) {
		if ( byteArray == null || byteArray.length < 4) { // Having atleast a 4 byte header
			return null;
		}
		
		int pos = 0;
		byte[] tempNumberOfStrings = new byte[4];
		System.arraycopy( byteArray, pos, tempNumberOfStrings, 0, 4);
		pos = pos + 4;
		int numberOfStrings = bytesToInt(tempNumberOfStrings);
		// Dividing the bytes after the header by 4 bounds the count by how many length entries
		// fit, which also keeps numberOfStrings * 4 within int range.
		if ( numberOfStrings < 0 || numberOfStrings > (byteArray.length - 4) / 4) {   // Array must contain the byte size of non null strings as well.
			return null;
		}
		
		byte[] tempArray = new byte[numberOfStrings * 4];
		System.arraycopy( byteArray, pos, tempArray, 0, tempArray.length);
		int[] stringLengths = bytesToIntArray( tempArray);
		if ( stringLengths == null) {
			return null;
		}
		String[] outcome = new String[ numberOfStrings];
		pos = pos + (numberOfStrings * 4);
		
		for ( int i = 0; i < outcome.length; i++) {
			if ( stringLengths[i] > 0) {
				if ( stringLengths[i] > byteArray.length - pos) {
					return null;
				}
				
				byte[] temp = new byte[ stringLengths[i]];
				System.arraycopy( byteArray, pos, temp, 0, stringLengths[i]);
				pos += stringLengths[i];
				outcome[i] = bytesToString( temp);
			}
		}
		
		return outcome;
	}

	/**
	 * Converts a string into a byte array
	 *
	 * @return a byte array of the input string
	 */
	public static byte[] stringToBytes(String data) {
		if ( data == null ) {
			return null;
		}
		return data.getBytes();
	}

	/**
	 * Builds the count, then the length table, then the bytes. For {"ab", null}, where "ab"
	 * encodes to two bytes, the result is 00000002, 00000002, 00000000 and the two string bytes,
	 * 14 bytes in total.
	 */
	public static byte[] stringArrayToBytes( String[] arr) {
		if ( arr == null) {
			return null;
		}

		// copy length as first 4 bytes
		byte[] outcome = intToBytes( arr.length);
		int arrayLength = outcome.length;

		// position 4 bytes for string length
		int[] stringLengths = new int[ arr.length];
		// Reserves four bytes per string for its length entry before the string bytes are added.
		arrayLength += 4 * stringLengths.length;
		byte[][] outArray = new byte[arr.length][];
		for (int i = 0; i < arr.length; i++) {
			if ( arr[i] != null) {
				outArray[i] = stringToBytes( arr[i]);
				stringLengths[i] = outArray[i].length;
				arrayLength += outArray[i].length;
			} else {
				// A null string is stored as length 0 with no bytes, and bytesToStringArray turns
				// it back into null.
				stringLengths[i] = 0;
				outArray[i] = new byte[0];
			}
		}
		byte[] realOutArray = new byte[ arrayLength];
		System.arraycopy( outcome, 0, realOutArray, 0, 4);
		byte[] lengthBytes = intArrayToBytes( stringLengths);
		System.arraycopy( lengthBytes, 0, realOutArray, 4, lengthBytes.length);
		outcome = realOutArray;
		int pos = 4 + lengthBytes.length;
		for (int i = 0; i < outArray.length; i++) {
			System.arraycopy( outArray[i], 0, outcome, pos, outArray[i].length);
			pos += outArray[i].length;
		}
		return outcome;
	}


	/**
	 * Writes the high byte first; char is unsigned, so the shift brings in no sign bits.
	 */
	public static byte[] charToBytes( char in) {
		return new byte[] {
			(byte) (in >> 8 & 0xFF),
			(byte) (in >> 0 & 0xFF)
		};
	}
	
	public static char[] bytesToCharArray(byte[] in) {
		if ( in == null || in.length % 2 != 0) {
			return null;
		}
		char[] outcome = new char[ in.length / 2];
		for (int i = 0; i < outcome.length; i++) {
			outcome[i] = bytesToChar( new byte[] { in[2*i], in[ 2*i + 1 ]});
		}
		return outcome;
	}
	
	/**
	 * A wrong length gives char 0, the same as decoding 00 00.
	 */
	public static char bytesToChar( byte[] in) {
		if ( in == null || in.length != 2) {
			return 0;
		}
		return (char) ( ((0xFF & in[0]) << 8) | ((0xFF & in[1]) << 0));
	}
	
	public static byte[] charArrayToBytes( char[] inArray) {
		if ( inArray == null) {
			return null;
		}
		byte[] outcome = new byte[ inArray.length * 2];
		for (int i = 0; i < inArray.length; i++) {
			System.arraycopy( charToBytes( inArray[i]), 0, outcome, 2 * i, 2);
		}
		return outcome;
	}
	
	public static byte[] shortArrayToBytes( short[] inArray) {
		if ( inArray == null) {
			return null;
		}
		byte[] outcome = new byte[ inArray.length * 2];
		for (int i = 0; i < inArray.length; i++) {
			System.arraycopy( shortToBytes( inArray[i]), 0, outcome, 2 * i, 2);
		}
		return outcome;
	}
	
	public static byte[] floatArrayToBytes( float[] inArray) {
		if ( inArray == null) {
			return null;
		}
		
		byte[] outcome = new byte[ inArray.length * 4];
		int pos = 0;
		for (int i = 0; i < inArray.length; i++) {
			System.arraycopy( floatToBytes( inArray[i]), 0, outcome, pos, 4);
			pos += 4;
		}
		
		return outcome;
	}
	
	public static float[] bytesToFloatArray(byte[] in) {
		if ( in == null || in.length % 4 != 0) {
			return null;
		}
		float[] outcome = new float[ in.length / 4];
		for (int i = 0; i < outcome.length; i++) {
			outcome[i] = bytesToFloat( new byte[] { in[4*i], in[ 4*i + 1 ], in[ 4*i + 2 ], in[ 4*i + 3 ]});
		}
		return outcome;
	}
	
	/**
	 * Each group of eight bytes becomes one double through bytesToDouble; a length that is not a
	 * multiple of 8 returns null.
	 */
	public static double[] bytesToDoubleArray(byte[] in) {
		if ( in == null) {
			return null;
		}
		if ( in.length % 8 != 0) {
			return null;
		}
		
		double[] outcome = new double[in.length / 8];
		for (int i = 0; i < outcome.length; i++) {
			outcome[i] = bytesToDouble( new byte[] { 
				in[8*i], in[ 8*i + 1 ], in[ 8*i + 2 ], in[ 8*i + 3],
				in[8*i + 4], in[ 8*i + 5 ], in[ 8*i + 6 ], in[ 8*i + 7]
			});
		}
		return outcome;
	}
	
	public static long[] bytesToLongArray(byte[] in) {
		if ( in == null || in.length % 8 != 0) {
			return null;
		}
		long[] outcome = new long[ in.length / 8];
		for (int i = 0; i < outcome.length; i++) {
			outcome[i] = bytesToLong( new byte[] { in[8*i], in[ 8*i + 1 ], in[ 8*i + 2 ], in[ 8*i + 3],
					in[8*i + 4], in[ 8*i + 5], in[ 8*i + 6], in[ 8*i + 7]});
		}
		return outcome;
	}
	
	/**
	 * Null input, or any length other than two, returns 0.
	 */
	public static short bytesToShort(byte[] in) {
		if ( in == null || in.length != 2) {
			return 0;
		}
		return twoBytesToShort( in[0], in[1]);
	}
	
	public static byte[] shortToBytes( short in) {
		return new byte[] {
			(byte) ((in >> 8) & 0xFF),
			(byte) ((in >> 0) & 0xFF)
		};
	}
	
	/**
	 * Masking with 0xFF stops sign extension. For 0x01 and (byte) 0xFF the result is 0x01FF = 511;
	 * without the mask, the low byte would widen to -1 and the OR would give -1.
	 */
	public static short twoBytesToShort( byte in1, byte in2) {
		return (short) ((0xFF & in1) << 8 | ((0xFF & in2) << 0));
	}
	

	/**
	 * Unsigned shifts followed by byte casts keep the low 8 bits at each step, so 258 gives 00 00
	 * 01 02.
	 */
	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
	
	
	/**
	 * Byte Array is 
	 *       0:  byte1
	 *       1:  byte2
	 *       2:  byte3
	 *       3:  byte4
	 */
	public static int bytesToInt(byte[] byteArray) {
		// Wrong-length input returns 0, which cannot be told apart from an encoded zero.
		if ( byteArray == null || byteArray.length != 4) {
			return 0;
		}
		return (
				((0xFF & byteArray[0]) << 24)  |	// 8 bits
				((0xFF & byteArray[1]) << 16)  |	// 8 bits
				((0xFF & byteArray[2]) << 8)  |		// 8 bits
				((0xFF & byteArray[3]) << 0)  		// 8 bits
			);
	}

	
	public static byte[] longToBytes(long value) {
		return new byte[] { (byte) (value >>> 56), (byte) (value >>> 48), (byte) (value >>> 40), (byte) (value >>> 32),
				(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static long bytesToLong(byte[] byteArray) {
		if ( byteArray == null || byteArray.length != 8) {
			return 0;
		}
		// Each byte is widened to long before shifting. An int shift by 56 would be taken modulo
		// 32 and put the byte in the wrong place.
		return (
				((long) (0xFF & byteArray[0]) << 56)   |	// 8 bits
				((long) (0xFF & byteArray[1]) << 48)   |	// 8 bits
				((long) (0xFF & byteArray[2]) << 40)   |	// 8 bits
				((long) (0xFF & byteArray[3]) << 32)   |	// 8 bits
				((long) (0xFF & byteArray[4]) << 24)   |	// 8 bits
				((long) (0xFF & byteArray[5]) << 16)   |	// 8 bits
				((long) (0xFF & byteArray[6]) << 8)   |		// 8 bits
				((long) (0xFF & byteArray[7]) << 0)   		// 8 bits
			);
	}
	
	/**
	 * Raw bits keep NaN payloads unchanged, unlike doubleToLongBits, which collapses them to one
	 * canonical NaN.
	 */
	public static byte[] doubleToBytes( double data) {
		return longToBytes( Double.doubleToRawLongBits( data));
	}
	
	public static double bytesToDouble( byte[] byteArray) {
		if ( byteArray == null || byteArray.length != 8) {
			return 0;
		}
		return Double.longBitsToDouble( bytesToLong( byteArray));
	}

	/**
	 * Stores the raw IEEE 754 bits in the same big-endian order as intToBytes.
	 */
	public static byte[] floatToBytes( float data) {
		return intToBytes( Float.floatToRawIntBits( data));
	}
	
	public static float bytesToFloat(byte[] byteArray) {
		if ( byteArray == null || byteArray.length != 4) {
			return 0.0f;
		}
		return Float.intBitsToFloat( bytesToInt( byteArray));
	}

	/**
	 * Uses eight bytes per double with no header; bytesToDoubleArray reverses this.
	 */
	public static byte[] doubleArrayToBytes(double[] inArray) {
		if ( inArray == null) {
			return null;
		}
		byte[] outcome = new byte[ inArray.length * 8];
		int pos = 0;
		for (int i = 0; i < inArray.length; i++) {
			System.arraycopy( doubleToBytes( inArray[i]), 0, outcome, pos, 8);
			pos += 8;
		}
		return outcome;
	}
	
	/**
	 * Returns the argument itself, as wrapBytes does.
	 */
	public static byte[] bytesAsIs( byte[] byteArray) {
		return byteArray;
	}
}
