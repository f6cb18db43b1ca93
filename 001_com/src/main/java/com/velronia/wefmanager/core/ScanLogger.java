/*
 * Runs a directory pass through FileEncryptor2 into the temp directory and serves as that pass's
 * FileHandler. Each reported file is counted by status: 1 as success, -5 as skipped, -6 as failed,
 * and any other code as other. With logging on, the constructor opens a UTF-8 log file in the temp
 * directory, and handle appends one line per non-skipped file. After the pass, closeAndCleanup
 * closes the writer, sends a run summary through AlertNotifier and deletes the file. runScan can
 * be called directly or on a new thread through scanAsync.
 */
package com.velronia.wefmanager.core;

import com.velronia.callbacks.FileHandler;
import com.velronia.core.log.Logger2;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Counts the results of processing files by status and, when logging is
 * enabled, writes each counted result except skipped ones to a temporary log file.
 */
public class ScanLogger implements FileHandler
{
   /**
    * Counts build up over the object's life; runScan does not reset them.
    */
   private int          successCount=0;
   private int          skippedCount=0;
   private int          failedCount=0;
   private int          otherCount=0;

   /**
    * Set when runScan starts; endTime is set after processing returns and stays 0 if runScan stops
    * early.
    */
   private long         startTime;
   private long         endTime;

   private FileOutputStream     logStream;
   private OutputStreamWriter   logWriter;
   private File         logFile;

   private boolean      logEnabled;

   public long getEndTime () {
      return endTime;
   }

   public int getFailedCount() {
      return failedCount;
   }

   /**
    * Returns at once, so getters read while the thread runs may show partial counts and a zero end
    * time.
    */
   public void scanAsync (final File startingDir, final boolean recurse) {
      Runnable r = new Runnable (){
         @Override
         public void run () {
            runScan (startingDir, recurse);
         }
      };
      (new Thread(r)).start ();
   }

   public File getLogFile () {
      return logFile;
   }

   public ScanLogger (boolean logEnabled)
   {
      this.logEnabled = logEnabled;

      // The log opens at construction, before any scan. If opening fails, logWriter stays null and
      // handle skips writing.
      if (logEnabled) {
         openLogFile ();
      }
   }

   @Override
   public void handle (File file, int theStatus)
   {
      Logger2.log(20000, this, unnamed.L.m("") + theStatus+unnamed.L.m("")+ file.getAbsolutePath ());
      if (theStatus == 1)
      {
         successCount++;
      }
      else if (theStatus == -5)
      {
         skippedCount++;
         // Skipped files return before the log step, so they are counted but never written.
         return;
      }
      else if (theStatus == -6)
      {
         failedCount++;
      }
      else
      {
         otherCount++;
      }

      // Record this event in the log file
      if (logEnabled && logWriter != null) {
         String msg = describeStatus (theStatus) + unnamed.L.m("") + file.getAbsolutePath () + "\r\n";
         try {
            logWriter.write (msg);
         } catch (IOException ie) {
            Logger2.log(30000, this, unnamed.L.m("") + ie.getMessage());
         }
      }
   }

   public long getStartTime ()
   {
      return startTime;
   }

   private void openLogFile () {
      try {
         // The current time in the name keeps files from separate instances apart.
         logFile = new File (TempFileManager.getInstance().getTempDir(), unnamed.L.m("") + System.currentTimeMillis()+unnamed.L.m(""));
         logStream = new FileOutputStream (logFile);
         logWriter = new OutputStreamWriter (logStream, StandardCharsets.UTF_8);
      } catch (IOException ea) {
         Logger2.log(40000, this, unnamed.L.m("") + ea.getMessage());
      }
   }

   public void runScan (File startingDir, boolean recurse)
   {
      java.lang.String startDirStr = recurse ? unnamed.L.m(""):unnamed.L.m("");
      Logger2.log(20000, this, startDirStr + unnamed.L.m(""));
      startTime = System.currentTimeMillis();

      String targetDir = TempFileManager.getInstance().getTempDir ();
      // Without a temp directory nothing is processed, endTime is not set, and no run summary is
      // sent.
      if (targetDir == null || targetDir.isEmpty())
      {
         Logger2.log(40000, this, unnamed.L.m(""));
         AlertNotifier.getInstance().sendStatusReport();
         return;
      }

      FileEncryptor2 fe2 = new FileEncryptor2 ();
      // This object is passed as the handler, so results arrive through handle while the pass runs
      // on this thread.
      fe2.processDirectory (this, startingDir, recurse, targetDir, true);

      endTime = System.currentTimeMillis();
      Logger2.log(20000, this, startDirStr + unnamed.L.m("")+FileUtils2.formatDuration (endTime - startTime));

      closeAndCleanup ();
   }

   /**
    * The writer is closed first so every written line reaches the file before the summary is sent.
    * The file is deleted right after, so it exists only until sendRunSummary returns.
    */
   private void closeAndCleanup () {
      if(logWriter != null) {
         try {
            logWriter.close ();
         } catch (IOException ea) {
            Logger2.log(40000, this, unnamed.L.m(""));
         }
      }

      if (logEnabled) {
         AlertNotifier.getInstance().sendRunSummary(this);
         getLogFile().delete();
      }
   }

   public int getSkippedCount() {
      return skippedCount;
   }

   public int getSuccessCount() {
      return successCount;
   }

   public int getOtherCount() {
      return otherCount;
   }

   private String describeStatus (int theStatus) {
      // Codes -6 to -1 and 1 each get their own label; any other code gets a default label.
      switch (theStatus) {
      case -6: return unnamed.L.m("");
      case -5: return unnamed.L.m("");
      case -4: return unnamed.L.m("");
      case -3: return unnamed.L.m("");
      case -2: return unnamed.L.m("");
      case -1: return unnamed.L.m("");
      case 1: return unnamed.L.m("");
      default: return unnamed.L.m("");
      }
   }
}
