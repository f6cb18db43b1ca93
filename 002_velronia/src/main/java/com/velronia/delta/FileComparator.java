/*
 * main opens both inputs as buffered streams and reads them in lockstep, one byte from each per
 * pass. It stops at the first unequal pair or at either end of file, then prints the count and
 * closes the streams. A third argument opens an output stream that receives each matched byte in
 * order. An IOException is caught and printed as a stack trace.
 */
package com.velronia.delta;

import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Counts how many leading bytes two files have in common, optionally copying
 * those bytes to an output file.
 */
public class FileComparator
{

   private static void printUsage()
   {
      System.out.println( StringDecoder.decode( ""));
   }

   public static void main( String[] args)
   {
      // With fewer than two arguments it prints usage and returns before any file is opened.
      if (args.length < 2)
      {
         printUsage();
         return;
      }

      BufferedInputStream sourceStream = null;
      BufferedInputStream targetStream = null;
      BufferedOutputStream outStream = null;
      String sourceFile = null;
      String targetFile = null;
      String outputFile = null;

      sourceFile = args[0];
      targetFile = args[1];

      if( args.length >= 3)
      {
         outputFile = args[2];
      }
      
      try
      {
         sourceStream = new BufferedInputStream( new FileInputStream( new File( sourceFile)));
         targetStream = new BufferedInputStream( new FileInputStream( new File( targetFile)));
         if( outputFile != null)
            outStream = new BufferedOutputStream( new FileOutputStream( outputFile));
         
         long matchCount = 0;
         
         while( true)
         {
            int a = sourceStream.read();
            int b = targetStream.read();
            
            // The end of either stream ends the prefix, so the count never exceeds the shorter
            // file's length.
            if( a == -1 || b == -1)
               break;
            
            if( a != b)
               break;
            
            if( outStream != null)
            {
               // Only bytes that are already known to match are written, so the output holds
               // exactly the common prefix; closing the buffered stream below flushes it.
               outStream.write( a);
            }
            
            matchCount++;
         }
         
         System.out.println( StringDecoder.decode( "") + matchCount);
         sourceStream.close();
         targetStream.close();
         
         if( outStream != null)
            outStream.close();
         
      } catch (IOException e)
      {
         e.printStackTrace();
      }

   }
}
