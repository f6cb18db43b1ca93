package com.velronia.wefmanager.support;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;

import java.io.File;

public class FileLockEntry
   {
   /** Date and time when the lock was placed */
   private long lockTime;
   
   /** Date and time when the lock expires */
   private long expirationTime;
   
   /**
    * Separator-delimited file name including path that identifies the file that was locked. 
    */
   private String fileName;
   
   /** Client who obtained the lock */
   private String userName;
   
   /** Shared folder alias where this lock is in place */
   private String sharedFolderName;

   public void setLockTime(long lockTime)
      {
      this.lockTime = lockTime;
      }
   
   public FileLockEntry(final String userName, final String fileName)
      {
      this.userName = userName;
      this.fileName = fileName;
      }
   
   /**
    * @return the sharedFolderName
    */
   public String getSharedFolderName()
      {
      return sharedFolderName;
      }

   public File resolveLockFile()
      {
      /**
       * user and file name are needed to resolve the file
       */
      if (userName == null || fileName == null)
         return null;
      
      FileEntry dir = UserDirectory.getInstance().findEntry(sharedFolderName, userName);
      if (dir == null)
         return null;

      return new File(dir.getLocalPath(), fileName);
      }

   /**
    * @param sharedFolderName the sharedFolderName to set
    */
   public void setSharedFolderName(String sharedFolderName)
      {
      this.sharedFolderName = sharedFolderName;
      }
   
   /**
    * @return the userName
    */
   public String getUserName()
      {
      return userName;
      }
   
   public long getExpirationTime()
      {
      return expirationTime;
      }
   
   
   public FileLockEntry(final String sharedFolderName, final String userName, final String path, final String fileName)
      {
      this.sharedFolderName = sharedFolderName;
      
      // Mark when the lock took place
      this.lockTime = System.currentTimeMillis();
      
      // Mark when the lock is supposed to expire. 
      this.expirationTime = System.currentTimeMillis() 
                          + 60000L * ServerSettings.getInstance().getInt("fileLockExpirationInMinutes", 7200);
      
      // Store who obtained the lock
      this.userName = userName;
      
      this.fileName = FileLockEntry.joinFileName(path, fileName);
      }
   
   /**
    * Utility method used to merge path and file name together.
    * 
    * @param parent parent path relative to the shared folder
    * @param fName name of the file under this parent path
    * @return name of file relative to shared folder
    */
   public static String joinFileName(final String parent, final String fName)
      {
      return (parent == null || parent.isEmpty() == true ? fName : parent + FileUtils2.SEPARATOR + fName);
      }
   
   /**
    * @param expirationTime the expirationTime to set
    */
   public void setExpirationTime(long expirationTime)
      {
      this.expirationTime = expirationTime;
      }
   
   public FileLockEntry()
      {
      }
   
   public boolean isExpired()
      {
      if (expirationTime < System.currentTimeMillis())
         return true;
      return false;
      }

   /**
    * Constructor.
    * 
    * @param sharedFolderName
    * @param userName
    * @param fileName - relative path to the file with respect to the locked folder
    * @param lockTime
    * @param expirationTime
    */
   public FileLockEntry(final String sharedFolderName, final String userName, final String fileName, final long lockTime, final long expirationTime)
      {
      super();
      this.lockTime = lockTime;
      this.sharedFolderName = sharedFolderName;
      this.expirationTime = expirationTime;
      this.userName = userName;
      this.fileName = fileName;
      
      }
   
   public File getLockFile()
      {
      /**
       * unless we can resolve the user, there is no way we can resolve the file
       */
      if (userName == null || fileName == null)
         return null;
      
      FileEntry dir = UserDirectory.getInstance().findEntry(sharedFolderName, userName);
      if (dir == null)
         return null;
      return new File(dir.getLocalPath(), fileName);
      }
   
   /**
    * @return the fileName
    */
   public String getFileName()
      {
      return fileName;
      }
   /**
    * @param fileName the fileName to set
    */
   public void setFileName(String fileName)
      {
      this.fileName = fileName;
      }
   /**
    * @return the lockTime
    */
   public long getLockTime()
      {
      return lockTime;
      }
   /**
    * @param userName the userName to set
    */
   public void setUserName(String userName)
      {
      this.userName = userName;
      }
   
   public boolean isValid()
      {
      if (this.fileName != null && this.fileName.length() > 0 && this.userName != null && this.userName.length() > 0 && this.sharedFolderName != null && this.sharedFolderName.length() > 0 && lockTime > 0)
         return true;
      return false;
      }
   }
