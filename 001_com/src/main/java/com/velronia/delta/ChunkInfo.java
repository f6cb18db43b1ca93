package com.velronia.delta;

import com.velronia.util.HashUtil;

/**
 * 
 * Represents metadata about contiguous "chunk" of data.  
 *
 *
 */
public class ChunkInfo implements Comparable<ChunkInfo> {
	public ChunkInfo() {
		checksum  	 = -1;
		matchedChecksum 	 = -2;
		valid 	 = false;
		totalLength   = -1;
		lastUse 		 = 0;
		matchCount    = 0;
	}
	public boolean isConfirmed() {
		if (valid) {
			if (checksum == matchedChecksum) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * Reset the result that was previously set.
	 */
	public void reset() {
		valid	 	 = false;
		totalLength   = -1;
		matchCount    = 0;
		matchedChecksum	 = -2;
	}
	
	/**
	 * Compares the checksum only and returns.
	 */
	@Override
	public int compareTo(ChunkInfo other) {
		if (other.checksum == this.checksum) {
			return 0;
		} else if (this.checksum > other.checksum) {
			return 1;
		} else {
			return -1;
		}
	}
	/**
	  * Returns true if the matches identified in the last scan are valid.
	  * @return
	  */
	public boolean isValid() {
		return this.valid;
	}
	public int getAverageSize() {
		if (totalLength < 0) {
			return -1;
		} else if (matchCount==0) {
			return -2;
		} else {
			return (int)(totalLength/matchCount);
		}
	}

	public String toString() {
		return new StringBuilder(unnamed.L.m(""))
					.append(checksum).append(unnamed.L.m(""))
					.append(matchedChecksum).append(unnamed.L.m(""))
					.append(totalLength).append(unnamed.L.m(""))						
					.append(matchCount).append(unnamed.L.m(""))
					.append( (valid) ? unnamed.L.m("") : unnamed.L.m("") ).append(unnamed.L.m(""))
					.append( HashUtil.toHex(digest))
					.toString();
	}
	int checksum,						//	Weak checksum
	           matchedChecksum,				// 	Checksum used for the last match scan. This has to match the checksum in order for us to declare this 
                                 	//  chunk as confirmed
	           matchCount;						//  Number of available matches
	byte[] digest;      	// Strong checksum 
	long   totalLength,  // Accumulator for the length
									 lastUse;

	boolean valid;			//  This flag indicates whether matches identified in the last scan are valid or not.
	                    	 		  //  If the flag is true, then we do have a valid set of matches
	                    	 		  //  If the flag is false, then either no scan was performed or no matches were found.
}
