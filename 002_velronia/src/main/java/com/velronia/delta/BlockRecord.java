/*
 * Holds one block's match state. getIndex derives a block number from fileOffset and length. reset
 * clears the match fields but keeps blockIndex, digest and rollingSum, so a record can be reused
 * for another scan.
 */
package com.velronia.delta;

import com.velronia.util.DigestUtils;
import unnamed.StringDecoder;

/**
 * Match state of one block while scanning for matching content; records are
 * ordered by block index. A matchState of -2 means no match has been found.
 */
public class BlockRecord implements Comparable<BlockRecord>
{
   int          matchState  = -2;
   byte[]       digest;
   int          blockIndex  = -1;  
   long         fileOffset  = -1;
   long         rollingSum  = 0;
   int          length      = 0;
   boolean      matched     = false;
   
   @Override
   public int compareTo( BlockRecord other)
   {
      // Only blockIndex is compared, so records with equal indices compare as 0 even when their
      // other fields differ.
      if( other.blockIndex == this.blockIndex)
         return 0;
      else if( this.blockIndex > other.blockIndex)
         return 1;
      return -1;
   }
   
   public boolean isMatched()
   {
      return matched;
   }
   
   public int getIndex()
   {
      // Gives -1 while no offset is set and -2 for zero length; otherwise the offset divided by
      // length, e.g. offset 8192 with length 4096 gives 2.
      return fileOffset < 0 ? -1 : length == 0? -2 : (int)(fileOffset / (long)length);
   }

   public boolean isConfirmed()
   {
      // A match recorded against a different block (matchState not equal to blockIndex) stays
      // unconfirmed.
      if( matched && blockIndex == matchState) 
         return true;
      return false;
   }
   
   public void reset()
   {
      this.matched = false;
      this.fileOffset = -1;
      this.length = 0;
      this.matchState = -2;
   }
   
   @Override
   public String toString()
   {
      return new StringBuilder( StringDecoder.decode( "")).
                  append( blockIndex)
                  .append( StringDecoder.decode( "")).append( matchState)
                  .append( StringDecoder.decode( "")).append( fileOffset)
                  .append( StringDecoder.decode( "")).append( length)
                  .append( StringDecoder.decode( "")).append( matched ? StringDecoder.decode( "") : StringDecoder.decode( ""))
                  .append( StringDecoder.decode( "")).append( DigestUtils.toHexString( digest)).toString();
   }
}
