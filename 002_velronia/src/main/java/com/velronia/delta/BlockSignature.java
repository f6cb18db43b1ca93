/*
 * Serializable holder of a 16-byte digest and a block index. The constructor allocates the digest
 * array, and setDigest fills it in place.
 */
package com.velronia.delta;

import com.velronia.util.DigestUtils;
import unnamed.StringDecoder;

import java.io.Serializable;

public class BlockSignature implements Serializable
{
   byte[] digest;
   int index = 0;

   @Override
   public String toString()
   {
      return StringDecoder.decode( "") + index + StringDecoder.decode( "") + DigestUtils.toHexString( digest); 
   }

   public String getDigestHex()
   {
      return DigestUtils.toHexString( digest);
   }

   public byte[] getDigest()
   {
      return digest;
   }

   public void setIndex( int index)
   {
      this.index = index;
   }

   void setDigest( byte[] buf)
   {
      // Copies exactly 16 bytes, so buf shorter than 16 makes arraycopy throw
      // IndexOutOfBoundsException.
      System.arraycopy( buf, 0, digest, 0, 16);
   }

   public int getIndex()
   {
      return index;
   }

   public BlockSignature()
   {
      digest = new byte[16];
   }
}
