/*
 * Callback contract for reporting block size and count, file and total lengths, match count and
 * bytes, a target file, and a reset.
 */
package com.velronia.delta;

import java.io.File;

public interface ProgressListener
{
   void setBlockSize( int blockSize);

   void setBlockCount( int blockCount);

   void setFileLength( long fileLength);

   void setTotalLength( long totalLength);

   void setMatchCount( int matchCount);

   void setMatchBytes( long matchBytes);

   void reset();

   void setTarget( File target);

}
