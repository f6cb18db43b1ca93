/*
 * Static helpers that treat an int or a long as a set of bits: test that all given bits are set,
 * set them, clear them, toggle them, or take the complement.
 */
package com.velronia.util;

public class BitFlags {
	
	/**
	 * Check that 'flag' is already set in 'flags'
	 * 
	 * @param flags
	 * @param flag
	 * @return
	 */
	public static boolean hasAllFlags(long flags, long flag) {
		// A zero mask is always reported as present, since flags & 0 equals 0.
		if ( (flags & flag) == flag ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static long clearFlags( long flags, long toClear ) {
		// AND with the inverted mask drops only the given bits, e.g. 0b1110 with toClear 0b0110
		// gives 0b1000.
		return flags & (~toClear);
	} 
	
	public static int clearFlags( int flags, int toClear ) {
		return flags & (~toClear);
	} 
	
	/**
	 * Toggling acts on the whole mask: if every bit is set, all are cleared; otherwise all are
	 * set. For example, flags 0b0101 with mask 0b0011 gives 0b0111.
	 */
	public static int toggleFlags(int flags, int toToggle) {
		if ( hasAllFlagsInt(flags, toToggle) ) {
			return clearFlags(flags, toToggle);
		} else {
			return setFlags(flags, toToggle);
		}
	}
	
	public static int setFlags(int flags, int newFlag) {
		flags |= newFlag; 
		return flags;
	}
	
	public static boolean hasAllFlagsInt(int flags, int flag) {
		if ( (flags & flag) == flag ) {
			return true;
		} else {
			return false;
		}
	}

	public static long complement(long flags) {
		return ~flags;
	}
	
	public static long setFlagsLong(long flags, long newFlag) {
		flags |= newFlag; 
		return flags;
	}	
	
	public static int complement(int flags) {
		return ~flags;
	}
	
	public static long toggleFlagsLong(long flags, long toToggle) {
		if ( hasAllFlags(flags, toToggle) ) {
			return clearFlags(flags, toToggle);
		} else {
			return setFlagsLong(flags, toToggle);
		}
	}
	

}
