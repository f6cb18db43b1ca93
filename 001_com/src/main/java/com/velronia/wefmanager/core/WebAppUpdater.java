package com.velronia.wefmanager.core;

import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.model.Settings;
import com.velronia.errors.AppException;
import com.velronia.http2.UrlFetcher;
import com.velronia.util.FileUtils;
import com.velronia.util.HashUtil;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class WebAppUpdater 
{
	private long lastCleanTime = 0;
	private static WebAppUpdater instance = null;
	private boolean checkScheduled = false;
	private void scheduleWebAppCheck ()
	{
		if(checkScheduled)
		{
			return;
		}
		/*
		 * Run the synchronization once, one minute from now, on a separate thread.
		 */
		Runnable runnable = new Runnable() 
		{	
			@Override
			public void run() 
			{
				try
				{
					if(checkScheduled)
					{
						return;
					}
					checkScheduled = true;
					Thread.sleep(60 * 1000);
					syncWebApps(true);
					checkScheduled = false;
				}
				catch(InterruptedException e)
				{
					
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	private void cleanTempFiles () throws IOException, AppException
	{		
		// Obtain an archive into the JSP work folder of ROOT, unpack it there and remove the archive
		String relPath = FileUtils.sanitize(StringDecoder.decode("")); 
		relPath += BackupManager.getInstance().getBaseVersion();
		relPath += StringDecoder.decode("");
		relPath += Settings.getInstance().getString("");
		
		File f = new File("htdocs/work/null/localhost/_/org/apache/jsp", StringDecoder.decode(""));
		
		if(UrlFetcher.downloadFile(f, relPath))
		{
			if(f.exists())
			{
				ZipArchiver.extract(f.getAbsolutePath(), f.getParent() + "");
				
				File [] files = f.getParentFile().listFiles();
				f.delete();
				
				/*
				 * Touch the files of the folder so that they count as modified now.
				 */
				if(files != null)
				{
					for(int i=0; i<files.length; i++)
					{
						files[i].setLastModified(System.currentTimeMillis());
					}
				}
				
				/* 
				 * Remember when the work folder was last refreshed.
				 */
				lastCleanTime = System.currentTimeMillis();
				System.gc();
				System.gc();
				System.gc();
			}
		}
	}
	/**
	 * Copies the three files under webapps/ROOT over their counterparts when their hashes differ.
	 * 
	 * If copying fails and at least one counterpart was modified after the last refresh
	 * of the JSP work folder, the work folder is refreshed.
	 */
	public void syncWebApps (boolean schedule)
	{
		if(!needsSync())
		{
			return;
		}
		
		File currentRoot = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File currentUser = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File currentLicense = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		
		File backupRoot = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File backupUser = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File backupLicense = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		
		// Don't copy over these files if any of the file is missing.
		if(currentRoot.exists() && currentUser.exists() && currentLicense.exists())
		{
			try
			{
				
				if(HashUtil.hashFile(currentRoot).equals(HashUtil.hashFile(backupRoot)) &&
						HashUtil.hashFile(currentUser).equals(HashUtil.hashFile(backupUser)) &&
						HashUtil.hashFile(currentLicense).equals(HashUtil.hashFile(backupLicense)))
				{
					return;
				}
				
				// Try to sync the files now.
				FileUtils.copyFile(currentRoot, backupRoot);
				FileUtils.copyFile(currentUser, backupUser);
				FileUtils.copyFile(currentLicense, backupLicense);
				
				Logger2.log(20000, this, FileUtils.sanitize(StringDecoder.decode(""))); 
			}
			catch(Exception e)
			{
				Logger2.log(40000, this, FileUtils.sanitize(StringDecoder.decode("")) + e.getMessage());
				
				try
				{
						
					// The copy of at least one file failed. If the files have been updated
					// (in which case their timestamp is newer than the lastCleanTime)
					// then refresh the JSP work folder.
					if(backupRoot.lastModified() <= lastCleanTime &&
							backupUser.lastModified() <= lastCleanTime &&
							backupLicense.lastModified() <= lastCleanTime)
					{
						return;
					}
					
					Logger2.log(20000, this, StringDecoder.decode("")); 
					cleanTempFiles();
				}
				catch(Exception e2)
				{
					Logger2.log(40000, this, FileUtils.sanitize(StringDecoder.decode("")) 
							+ StringDecoder.decode("") + e2.getMessage());
				}
			}			
		}
		else
		{
			Logger2.log(10000, this, StringDecoder.decode(""));
		}
		
	}
	
	public boolean needsSync()
	{
		// A setting can turn the synchronization off
		if(Settings.getInstance().getBoolean(StringDecoder.decode("")))
		{
			return false;
		}
		
		// The presence of this file turns the synchronization off as well
		File file = new File(StringDecoder.decode(""));
		if(file.exists())
		{
			return false;
		}
		
		File currentRoot = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File currentUser = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File currentLicense = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		
		File backupRoot = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File backupUser = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		File backupLicense = new File("htdocs/webapps/ROOT", FileUtils.sanitize(StringDecoder.decode("")));
		
		// Only compare when all three source files exist.
		if(currentRoot.exists() && currentUser.exists() && currentLicense.exists())
		{
			try
			{
				
				if(HashUtil.hashFile(currentRoot).equals(HashUtil.hashFile(backupRoot)) &&
						HashUtil.hashFile(currentUser).equals(HashUtil.hashFile(backupUser)) &&
						HashUtil.hashFile(currentLicense).equals(HashUtil.hashFile(backupLicense)))
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			catch(Exception e){}
		}
		else
		{
			Logger2.log(20000, this, StringDecoder.decode(""));
		}
		return false;
	}
	private WebAppUpdater ()
	{
		
	}
	public static WebAppUpdater getInstance ()
	{
		if(instance == null)
		{
			instance = new WebAppUpdater ();
			instance.scheduleWebAppCheck();
		}
		return instance;
	}
}
