package com.velronia.wefmanager.support;

import com.velronia.http.UrlFetcher;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.ZipArchive;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.io.IOException;

public class WebRootSyncer
   {
   private static WebRootSyncer instance = null;

   private boolean running;
   
   private long lastCleanupTime = 0;   // Time when cleaner was called. 
   
   /**
    * Downloads an archive into the JSP work directory, extracts it there and
    * touches the files of that directory.
    * 
    * @throws IOException
    * @throws ErrorCodeException 
    */
   private void cleanWorkDir() throws IOException, ErrorCodeException
      {
      final String targetVersion = FileUtils2.normalize(unnamed.A.j("")) 
                             + ProgramUpdater.getInstance().getCurrentBuild() 
                             + unnamed.A.j("") + ServerSettings.getInstance().getRawString("");
      
      File tempZip = new File("htdocs/work/null/localhost/_/org/apache/jsp", unnamed.A.j("")); 
      if (UrlFetcher.downloadFile(tempZip, targetVersion) == false || tempZip.exists() == false)
         return;
      
      ZipArchive.extractZip(tempZip.getAbsolutePath(), tempZip.getParent() + "");
      
      File workDir = tempZip.getParentFile();
      
      // Now get a handle on all the files in that folder
      File[] list = workDir.listFiles();
      
      // Delete the temporary zip
      tempZip.delete();
      
      // If work folder has files, touch them.
      if (list != null)
         for(int ii=0; ii < list.length; ii++)
            list[ii].setLastModified(System.currentTimeMillis());
      
      lastCleanupTime = System.currentTimeMillis();
      
      System.gc();
      System.gc();
      System.gc();
      }
   
   public void syncWebRoot(boolean silent)
      {
      if (needsSync() == false)
         return;
      
      File wef      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File wefcs    = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File eef      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File edj      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File edc      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File edfj     = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      
      if (wef.exists() == true 
       && wefcs.exists() == true 
       && eef.exists() == true)
         {
         try
            {
            // Compare the contents of each file with its counterpart.
            if (DigestUtils.hashFile(wef).equals(DigestUtils.hashFile(edj)) == true
             && DigestUtils.hashFile(wefcs).equals(DigestUtils.hashFile(edc)) == true
             && DigestUtils.hashFile(eef).equals(DigestUtils.hashFile(edfj)) == true)
               return;
            
            // If they do not match, copy them. 
            FileUtils2.copyFile(wef, edj);
            FileUtils2.copyFile(wefcs, edc);
            FileUtils2.copyFile(eef, edfj);
            PerfLog.logAt(20000, this, FileUtils2.normalize(unnamed.A.j("")));
            }
         catch(Exception ex)
            {
            PerfLog.logAt(40000, this, FileUtils2.normalize(unnamed.A.j("")) 
                                             + ex.getMessage());
            /**
             * Comparing or copying failed. Call the cleaner unless the three target
             * files are unchanged since the last cleanup.
             */
            try
               {
               if (   edj.lastModified() <= lastCleanupTime 
                   && edc.lastModified() <= lastCleanupTime 
                   && edfj.lastModified() <= lastCleanupTime)
                  return;   // target files untouched since last cleanup, so no point in calling yet another one. 
               
               // Call the cleaner
               PerfLog.logAt(20000, this, unnamed.A.j(""));
               cleanWorkDir();
               }
            catch(Exception ex2)
               {
               PerfLog.logAt(40000, this, FileUtils2.normalize(unnamed.A.j("")) 
                                                + unnamed.A.j("") 
                                                + ex2.getMessage());
               }
            }
         }
      else
         PerfLog.logAt(10000, this, unnamed.A.j(""));
      }
   
   
   private WebRootSyncer()
      {
      running = false;
      }
   
   public boolean needsSync()
      {
      boolean sync = false;
      if (ServerSettings.getInstance().isUnset(unnamed.A.j("")) == true)
         return false;
      
      if (new File(unnamed.A.j("")).exists() == true)
         {
         return false; 
         }
      
      
      File wef      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File wefcs    = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File eef      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File edj      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File edc      = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      File edfj     = new File("htdocs/webapps/ROOT", FileUtils2.normalize(unnamed.A.j("")));
      
      if (wef.exists() == true 
       && wefcs.exists() == true 
       && eef.exists() == true)
         {
         try
            {
            // Compare the contents of each file with its counterpart.
            if (!DigestUtils.hashFile(wef).equals(DigestUtils.hashFile(edj)) == true
              || !DigestUtils.hashFile(wefcs).equals(DigestUtils.hashFile(edc)) == true
              || !DigestUtils.hashFile(eef).equals(DigestUtils.hashFile(edfj)) == true)
               {
               sync = true;
               }
            }
         catch(Exception ex)
            {
            // Eat it
            }
         }
      else
         PerfLog.logAt(20000, this, unnamed.A.j(""));
      return sync;
      }
   
   private void scheduleSync()
      {
      if (running == true)
         return;
      
      Runnable runner = new Runnable()
         {
         @Override
         public void run()
            {
            try
               {
               if (running == true)
                  return;
               running = true;
               Thread.sleep(60*1000);
               syncWebRoot(true);
               running = false;
               }
            catch (InterruptedException e)
               {
               // Don't care
               }
            }
         };
      new Thread(runner).start();
      }
   
   public static WebRootSyncer getInstance()
      {
      if (instance == null)
         {
         instance = new WebRootSyncer();
         instance.scheduleSync();
         }
      return instance;
      }
   
   }
