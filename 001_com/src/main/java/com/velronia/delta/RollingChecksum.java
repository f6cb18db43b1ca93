package com.velronia.delta;

import java.io.Serializable;

/**
 * Capable of generating rolling checksums. It provides methods that allows the addition of 
 * a new byte and the removal of the oldest byte in constant time. 
 * <p>
 * Basically, the equation is (A + B*2^16) where 
 * <code>
 *   A = sum of n bytes + n * seed
 *   B = sum over i of (n-i)*(byte_i + seed)
 * </code>
 * To add a byte in the window
 * <p>	 A <- A + (byte_n + seed)
 *      B <- B + A (using the updated value of A)
 *      
 * and to remove the oldest byte (when the window is full)
 * <code>
 * 	   A <- A - (byte_0 + seed)
 *     B <- B - n * (byte_0 + seed);
 * </code>   
 * 
 * <p>The value provided by getChecksum() should be an int capable of representing the sum as described above.
 *
 */
public class RollingChecksum implements Cloneable, Serializable {
  /**
	 * Value used to offset the bytes in the window. The value is added to each byte before it 
	 * becomes part of the checksum - as well as when it is removed.
	 */
	protected int seed;	
	/** sum of n bytes */
	protected int sumA;		
	/**
	 * Sigma of (i*n_i) and so forth.
	 */
	protected int sumB;
	/** Points to the next available "slot" in the window */
	protected int position;
	/** Max size of the window. This is provided from outside and does not change from information 
	 * in the window.
	 */
	protected int windowSize;

	/**
	 * Array of bytes representing the window which will represent data bytes from which 
	 * checksums are generated. 
	 */
	protected byte[] window;
	/** 
	 * Position saved 
	 */
	protected int    savedIndex;
	/** 
	 * Window saved 
	 */
	protected byte[] savedWindow;
	public RollingChecksum() {
		this(0);
	}
	public RollingChecksum(int seed) {

		this.seed     = seed;
		this.sumB     = 0;
		this.sumA     = 0;
		this.position = 0;
	}
	
	
	/**
  * This method computes the checksum of the window from the provided buffer of bytes.
  * @param  b Reference to the array at the location where the bytes to be added 
  * 	have been stored
	* @param  off Starting position in the buffer. Since buffer could contain bytes 
	* 	before the contents to be added, we need to know where to begin.
	* @param  len The number of bytes to add.
	*/
	public void update(byte[] b, int off, int len) {
		int i = 0;
		window = new byte[len];
		System.arraycopy(b, off, window, 0, len);
		this.reset();
		this.windowSize = window.length;

		// Process four bytes per iteration
		for(i=0; i<window.length - 4; i +=4) {
			sumB += 4*(sumA + window[i])   + 
					    3*window[i+1]            + 
					    2*window[i+2]            + 
					    1*window[i+3]; 
			sumB += 10*seed;
			sumA += window[i] + window[i+1] + window[i+2] + window[i+3] 
						+ 4*seed;
		}
		
		for(i=i; i<window.length; i++) {
			sumA += (window[i] + seed);
			sumB += sumA;
		}
	}
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(); // Should never happen
		}
	}

	public boolean equals(Object obj) {
		if ((((RollingChecksum)obj).sumA == sumA) && (((RollingChecksum)obj).sumB == sumB)) {
			return true;
		} else {
			return false;
		}
	}
	public void reset() {
		this.position = 0;
		this.sumB     = 0;
		this.sumA     = 0;
		this.windowSize = 0;		
	}
	/**
	 * Copy constructor
	 */
	public RollingChecksum(RollingChecksum c) {
		this.seed 		 = c.seed;
		this.sumA     = c.sumA;
		this.sumB     = c.sumB;
		this.windowSize   = c.windowSize;
		this.position = c.position;
		this.window   = (c.window	 != null) ? (byte[])c.window.clone() 		 : null;
		this.savedIndex	   = c.savedIndex;
		this.savedWindow = (c.savedWindow != null) ? (byte[])c.savedWindow.clone() : null;
	}

	public void addByte(byte b) {
		sumA -= (window[position] + seed);
		sumB -= windowSize * (window[position] + seed);
		sumA += (b + seed);
		sumB += sumA;
		window[position] = b;
		position++;
		if (position == windowSize) {
			position = 0;
		}
	}
	public void removeOldest() {
		sumA -= (window[position % window.length] + seed);
		sumB -= windowSize * (window[position % window.length] + seed);
    
		position++;
		windowSize--;
	}

	/**
	 * This method returns the checksum value. It should be safe to call this method 
	 * if the caller has not yet called "update" methods.
	 * @return checksum value computed for the window using bytes provided thus far.
	*/
	public int getChecksum() {
		return sumA & 0xffff | (sumB & 0xffff) << 16;

	}  
}
