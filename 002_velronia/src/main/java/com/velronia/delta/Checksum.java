package com.velronia.delta;

import java.io.Serializable;

/**
 * Rolling checksum over a window of bytes in the manner of Adler-32: a low sum of
 * the bytes and a high sum of the running low sums, with a seed added to each byte.
 * The window can be moved one byte at a time without recomputing the whole checksum.
 */
public class Checksum implements ByteSequence, Cloneable, Serializable
{
   protected int     checksumLow;
   protected int     checksumHigh;
   protected int     windowSize;
   protected int     position;
   protected byte[]  window;
   protected byte[]  savedWindow;
   protected int     tag;
   protected int     seed;

   /**
    * Creates a copy of the "other" object.
    * @param other Source object for the object to be cloned.
    */   
   public Checksum( Checksum other)
   {
      this.seed = other.seed;
      this.checksumLow = other.checksumLow;
      this.checksumHigh = other.checksumHigh;
      this.windowSize = other.windowSize;
      this.position = other.position;
      this.window = other.window != null ? (byte[])other.window.clone() : null;
      this.tag = other.tag;
      this.savedWindow = other.savedWindow != null ? (byte[])other.savedWindow.clone() : null;
   }
   
   /**
    * Removes the byte at the current position from the checksum and shrinks the
    * window by one byte.
    */
   @Override
   public void flush()
   {
      checksumLow -= window[position % window.length] + seed;
      checksumHigh -= windowSize * (window[position % window.length] + seed);
      position++;
      windowSize--;
   }
   /**
    * @return  current computed checksum as an integer
    */   
   @Override
   public int size()
   {
      return (checksumLow & 0x0000FFFF) | (checksumHigh << 16);
   }

   /**
    * @param b   Single byte that enters the window while the oldest byte leaves it
    */
   @Override
   public void write( byte b)
   {
      checksumLow -= window[position] + seed;         // Remove the byte at beginning of the old window
      checksumHigh -= windowSize * (window[position] + seed);    // Remove its weighted share of the high sum
      checksumLow += b + seed;                    // Add a byte to the end of the window
      checksumHigh += checksumLow;                // Add the low sum to the high sum
      window[position] = b;                              // Save the current byte
      position++;                                  // Cycle through the byte array cyclically
      if (position == windowSize)
         position = 0;
   }

   /**
    * Clears the object to the initial state
    */
   @Override
   public void reset()
   {
      position = checksumHigh = checksumLow = windowSize = 0;
   }

   /**
    * Returns a clone of this object
    */
   @Override
   public Object clone()
   {
      try
      {
         return super.clone();
      } catch (CloneNotSupportedException e)
      {
         throw new Error(); // Should never happen
      }
   }

   /**
    * Write() takes the entire buffer as a whole (as opposed to reading one byte
    * at a time) and computes its checksum.
    * @param b    Buffer to calculate the checksum for; the copied part becomes the window
    * @param off  Offset within the buffer where checksum calculation starts
    * @param len  Number of bytes from the offset the checksum computation will cover
    */
   @Override
   public void write( byte[] b, int off, int len)
   {
      window = new byte[len];
      System.arraycopy( b, off, window, 0, len);   
      reset();
      windowSize = window.length;
      
      int i = 0;
      for( ; i < window.length-4; i+=4)
      {
         checksumHigh += 4*(checksumLow + window[i]) + 3*window[i+1] + 2*window[i+2] + window[i+3] + 10*seed;
         checksumLow += window[i] + window[i+1] + window[i+2] + window[i+3] + 4 * seed;
      }

      // The remaining bytes are added one at a time
      for( ; i < window.length; i++)
      {
         checksumLow += window[i] + seed;
         checksumHigh += checksumLow;   
      }
      
   }

   /**
    * @return True if this object has the same checksum sums as the other object
    */
   @Override
   public boolean equals( Object obj)
   {
      if( ((Checksum)obj).checksumLow == checksumLow && ((Checksum)obj).checksumHigh == checksumHigh)
         return true;
      return false;      
   }

   /**
    * Default seed of 0 will be used for generating the checksum
    */
   public Checksum()
   {
      this( 0);
   }

   /**
    * @param seed   Integer added to each byte prior to checksum generation;
    *         different seed values produce different checksums.
    */   
   public Checksum( int seed)
   {
      this.seed = seed;
      checksumHigh = checksumLow = position = 0;
   }
}
