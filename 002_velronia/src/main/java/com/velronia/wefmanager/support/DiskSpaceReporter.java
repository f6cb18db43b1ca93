package com.velronia.wefmanager.support;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DiskSpaceReporter
   {
   private static DiskSpaceReporter instance = null;

   private java.util.Hashtable<String, Long> timestamps = new java.util.Hashtable<>();
   
   public static DiskSpaceReporter getInstance()
      {
      if (instance == null)
         instance = new DiskSpaceReporter();
      
      return instance;
      }
   
   /**
    * Hidden constructor.
    */
   private DiskSpaceReporter()
      {
      }
   
   private void purgeExpired()
      {
      Enumeration<String> e = timestamps.keys();
      List<String> list = new ArrayList<>();
      while(e.hasMoreElements() == true)
         {
         String storagePath = e.nextElement();
         Long timestamp = timestamps.get(storagePath);
         if (timestamp != null && timestamp < System.currentTimeMillis() - 60*60*1000)   // After an hour, it is ok to report again
            list.add(storagePath);
         }
      
      int ii=0;
      while(ii < list.size())
         timestamps.remove(list.get(ii++));
      }
   
   /**
    * 
    * @param email
    * @param message
    * @return false if the send result was 3, otherwise true
    */
   public boolean verifyAccess(String email, String message)
      {
      EmailSender sender = new EmailSender();
      int result = sender.sendQuietly(ServerSettings.getInstance().getRawString(""), email, message);
      if (result == 3)
         {
         PerfLog.logAt(40000, this, unnamed.A.j(""));
         return false;
         }
      
      return true;
      }
      
   public void reportStorage(File fsdStoragePath)
      {
      // Check if already reported in the last 10 minutes
      Long timestamp = timestamps.get(unnamed.A.j(""));   
      if (timestamp != null && timestamp > System.currentTimeMillis() - 10*60*1000)
         return;
       
      timestamps.put(unnamed.A.j(""), new Long(System.currentTimeMillis()));

      // Purge those which exceeded an hour
      purgeExpired();
      
      PerfLog.logAt(10000, unnamed.A.j(""), unnamed.A.j(""));
      
      StringBuffer sb = new StringBuffer();
      sb.append(unnamed.A.j(""))
        .append(unnamed.A.j("")).append(FileUtils2.formatBytes(fsdStoragePath.getFreeSpace()))
        .append(unnamed.A.j("")+fsdStoragePath.getAbsolutePath())
        .append(unnamed.A.j(""))
        .append(unnamed.A.j(""))
          .append(NetworkAddresses.getLocalHostName()).append(unnamed.A.j("")).append(NetworkAddresses.getIPv4Address()).append(unnamed.A.j(""));
       
      verifyAccess(unnamed.A.j(""), sb.toString()); 
      }
   
   }
