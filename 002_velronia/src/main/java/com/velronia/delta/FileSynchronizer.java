package com.velronia.delta;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Command-line tool that brings a destination file up to date with a source file
 * by reusing the blocks of the destination that match, then checks the result
 * against the hash of the source before replacing the destination.
 */
public class FileSynchronizer
{
   private String backupPath = null;

   private void printUsage()
   {
      System.out.println( StringDecoder.decode( ""));
   }

   private void parseArgs( String[] args)
   {
      int counter = 0;
      String source = null;
      String target = null;
      String mode = null;
      
      int i = 0;
      while (i < args.length)
      {
         String p = args[i];
         if (p.startsWith( ""))
         {
            if( p.equals( StringDecoder.decode( "")) && i+1 < args.length)
            {
               backupPath = args[i+1];
            }
            // A switch is followed by its value
            i++;
         }
         
         else
         {
            if( counter == 0) source = p;
            else if( counter == 1) target = p;   
            else if( counter == 2) mode = p;   
            counter++;
         }
         
         i++;
      }
   
      
      if( source != null && target != null)
         runSync( source, target, mode);
      else
         printUsage();

   }

   /**
    * Synchronizes the files only when no third argument was given.
    * @param source
    * @param target
    * @param mode  optional third argument
    */
   private void runSync( String source, String target, String mode)
   {
      if( mode == null)
      {
         try
         {
            StringBuffer sb = new StringBuffer();               
            if( syncFiles( source, target, sb) == false)
               System.out.println( sb.toString());
         } catch (IOException e)
         {
            System.out.println( e.getMessage());
         }
         return;
      }
   }

   private boolean syncFiles( String sSrcPath, String sDstPath, StringBuffer reason) throws IOException
   {
      DeltaFile d = new DeltaFile();
      
      File src = new File( sSrcPath);
      File dst = new File( sDstPath);
      
      if( ! dst.exists())
   {      
         FileUtils2.copyFile( src, dst);
         System.out.println( StringDecoder.decode( ""));
         return true;
   }
         
      File tmp = new File( dst.getParent(), "" + System.currentTimeMillis() + StringDecoder.decode( ""));
      File del = File.createTempFile( StringDecoder.decode( ""), null);
      del.deleteOnExit();
      long startTime = System.currentTimeMillis();

      //--------------------------------------------
      // Select appropriate slice size for computing checksum given the file sizes and number of blocks
      //--------------------------------------------
      int size = d.pickChunkSize( src.length(), dst.length());
      System.out.println( StringDecoder.decode( "") + size + StringDecoder.decode( "") + d.blockCount( src.length(), size));

      //--------------------------------------------
      // View the records keyed by checksums and filter those records that don't need to be compared against 
      // source data
      //--------------------------------------------
      BlockSignature[] signatures = d.computeSignatures( dst, size);
      Map records = d.groupByChecksum( signatures);
      List whiteList = d.filterRecords( records, (byte) 3);
      
      //--------------------------------------------
      // Scan for matching blocks within the source files
      //--------------------------------------------
      d.scanSource( src, records, size, null, signatures.length, false, true);
      d.createDelta( src, del, records, whiteList, size, null);

      //--------------------------------------------
      // Save the results
      //--------------------------------------------
      d.patchFile( signatures, size, del, dst, tmp);
      if( backupPath != null)
         d.saveRecords( records, new File( backupPath));
      
      try
      {
         String srcHash = DigestUtils.hashFile( src);
         
         if( srcHash.equals( DigestUtils.hashFile( tmp)))
         {
            if( dst.delete() == false)
            {
               reason.append( StringDecoder.decode( "") + dst.getAbsolutePath());
               return false;
            }
            else if( tmp.renameTo( dst) == false)
            {
               reason.append( StringDecoder.decode( "") + tmp.getAbsolutePath() + StringDecoder.decode( "") + dst.getAbsolutePath() + StringDecoder.decode( ""));
               FileUtils2.copyFile( tmp, dst);
               tmp.deleteOnExit();
            }
            else
            {
               System.out.println( StringDecoder.decode( "") + FileUtils2.formatDuration( System.currentTimeMillis() - startTime));
               return true;
            }
         }

         else
         {
            reason.append( StringDecoder.decode( ""));
         }
      } catch (ErrorCodeException ex)
      {
         PerfLog.logAt( 40000, this, ex.getMessage());
      }
      
      return false;
   }
      
   public static void main( String[] args)
   {
      FileSynchronizer fs = new FileSynchronizer();
      if( args.length < 2)
      {
         fs.printUsage();
         return;
      }

      fs.parseArgs( args);
   }

}
