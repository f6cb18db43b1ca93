/*
 * Static helpers that test, set, clear, invert and toggle bit masks on int and long values; the
 * toggle methods are built from the has, set and clear methods of the same width.
 */
package com.velronia.util;

public class BitUtils {
	
	/**
	 * Bit-level helper methods.
	 *
	 */
	
	public static long invertLong(long value) { return ~ value; }
	
	/**
	 * The compound assignment only changes the local parameter; the result is value OR bits, e.g.
	 * 0b0101 with 0b0010 gives 0b0111.
	 */
	public static int setBits(int value, int bits) {
		return value |= bits;
	}
	public static int clearBits(int value, int bits) {
		return value &= ~ bits;
	}

	public static boolean hasBits(int value, int bits) {
		// True only when every mask bit is set, so a zero mask gives true.
		if ( (value & bits) == bits ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static int invertInt(int value) { return ~ value; }

	/**
	 * Returns true if the given bit combination is set in value.
	 */
	public static boolean hasLongBits(long value, long bits) {
		if ( (value & bits) == bits ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the given bit combination in value.
	 */
	public static long setLongBits(long value, long bits) {
		return value |= bits;
	}
	public static long clearLongBits(long value, long bits) {
		return value &= ~ bits;
	}

	public static long toggleLongBits(long value, long bits) {
		if ( hasLongBits(value, bits) ) {
			return clearLongBits( value, bits );
		} else {
			return setLongBits( value, bits );
		}
	}
	
	/**
	 * Toggles the mask as a whole: 0b0100 with bits 0b0110 lacks one bit, so both are set
	 * (0b0110); a second call clears both (0b0000).
	 */
	public static int toggleBits(int value, int bits) {
		if ( hasBits(value, bits) ) {
			return clearBits( value, bits );
		} else {
			return setBits( value, bits );
		}
	}
}
