package com.velronia.wefmanager.support;

import com.velronia.sradef.config.ServerConfig;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.perflog.PerfLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

public class LicenseKeyStore
   {
   /** Password used to encrypt and decrypt the key file **/ 
   private static final String fileKey = FileUtils2.normalize(unnamed.A.j(""));
   private static final String CREATION_DATE_KEY = "creationDate";
   private static final String HOST_NAME_KEY = "hostName"; 
   private static final String ENCRYPTION_KEY = "encryptionKey";
   
   private String host;
   private String key; 
   private long creationTime;
   private boolean loaded;
   
   private static LicenseKeyStore instance = null;
   
   public boolean isLoaded()
      {
      return loaded;
      }
   
   private void loadProperties()
      {
      try
         {
         String configData = readContent();
         if (configData == null || configData.isEmpty() == true)
            {
            // No key data available, send an alert.
            AlertMailer.getInstance().sendStatusReport();
            return;
            }
         
         Properties props = new Properties();
         props.loadFromXML(FileUtils2.toStream(configData));
         key = props.getProperty(ENCRYPTION_KEY);
         creationTime = Long.parseLong(props.getProperty(CREATION_DATE_KEY));
         host = props.getProperty(HOST_NAME_KEY);
         loaded = true;
         }
      catch(Exception ex)
         {
         PerfLog.logAt(50000, this, unnamed.A.j("") + ex.getMessage());
         }
      }
   
   public void setKey(final String key)
      {
      this.key = key;
      }
   
   public String readContent()
      {
      File fKey = getKeyFile();
      if (fKey.exists() == false)
         saveProperties(fKey);
      
      if (fKey.exists() == false)
         {
         PerfLog.logAt(50000, this, unnamed.A.j(""));
         return "";
         }
      
      try
         {
         String encContent = FileUtils2.readText(fKey, "UTF-8");
         String cleartext = FileCipher2.decryptWithPassword(encContent, fileKey);
         return cleartext;
         }
      catch(Exception ex)
         {
         PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());
         return "";
         }
      }
   
   /**
    * Retrieves License Key store associated with this server instance.
    * @return Site Key associated with this server instance. 
    */
   public static LicenseKeyStore getInstance()
      {
      if (instance == null)
         instance = new LicenseKeyStore();
      
      return instance;
      }
   
   /**
    * Hidden constructor
    */
   private LicenseKeyStore()
      {
      // Try loading the properties file. 
      loadProperties();
      }
   
   
   private String resolveHostName()
      {
      String hostName = NetworkAddresses.getLocalHostName();
      
      if (hostName != null && hostName.isEmpty() == false)
         return hostName;
      
      return unnamed.A.j("");
      }
   
   public String getKey()
      {
      if (key == null || key.isEmpty() == true)
         PerfLog.logAt(40000, this, unnamed.A.j(""));
      
      return key;
      }

   /**
    * @param host the host to set
    */
   public void setHost(final String host)
      {
      this.host = host;
      }   
    
   public File getKeyFile()
      {
      return new File(ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j(""));
      }
   
   /**
    * @return the creation time
    */
   public long getCreationTime()
      {
      return creationTime;
      }

   private String generateKey()
       {
       String outputKey = FileUtils2.randomString(16);
       final StringBuffer sb = new StringBuffer();
       for (int ii = 0; ii < outputKey.length(); ii++)
          {
          if (outputKey.charAt(ii) == '1')
             sb.append('2');
          else
             sb.append(outputKey.charAt(ii));
          }
       return sb.toString();
       }
   
   /**
    * @return the host
    */
   public String getHost()
      {
      return host;
      }
   
   /**
    * Encrypts and saves key and a timestamp in the file.
    * @param file
    */
   private void saveProperties(final File file)
       {
       Properties props = new Properties();
       
       props.put(ENCRYPTION_KEY, generateKey());
       props.put(CREATION_DATE_KEY, "" + System.currentTimeMillis());
       
       props.put(HOST_NAME_KEY, "" + resolveHostName());
       
       ByteArrayOutputStream bos = new ByteArrayOutputStream();
       try
         {
         props.storeToXML(bos, unnamed.A.j(""), "UTF-8");
    
         String cleartext = bos.toString("UTF-8");
         String encryptedText = FileCipher2.encryptWithPassword(cleartext, fileKey);
         
         FileUtils2.writeText(file, encryptedText);
         PerfLog.logAt(20000, this, unnamed.A.j("") + file);
         AlertMailer.getInstance().sendServerStatus();
         }
      catch (Exception ex)
          {
          PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());
          }
       }
      
   /**
    * @param lastKeyUpdateTime the creation time to set
    */
   public void setCreationTime(long lastKeyUpdateTime)
      {
      this.creationTime = lastKeyUpdateTime;
      }   
   }
