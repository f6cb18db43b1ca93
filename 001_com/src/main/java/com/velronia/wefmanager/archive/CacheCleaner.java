package com.velronia.wefmanager.archive;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;
import com.velronia.wefmanager.core.DataFolders;

import java.io.File;

/**
 * Removes the folders in the temp folder whose names hold a time stamp
 * that has already passed.
 */
public class CacheCleaner implements WatchdogListener {
	private static CacheCleaner instance = null;
	
	private void cleanOldFolders () {
		File tempFolder; 
		File [] subFolders ;
		
		// Select folder 
		tempFolder = new File(DataFolders.getInstance().getFolderPath(1));
				
		// Get all folders in the temp folder.. these must have the name in time stamp format
		if ((subFolders = tempFolder.listFiles()) == null) {
			return;
		}
		
		// Process
		long time = 0; 
		for (int k = 0; k < subFolders.length; k++) {
			try { 
				time = FileUtils2.parseTimestamp(subFolders[k].getName());
				
				if ((time < System.currentTimeMillis()) && subFolders[k].isDirectory()) { 
					FileUtils.deleteTree(subFolders[k]); 
				}
			
			} catch (NumberFormatException nfe) { 
				Logger2.log(30000, this, unnamed.StringDecoder.decode("") + subFolders[k].getAbsolutePath());
				
			} catch (AppException ae) {
				Logger2.log(30000, this, unnamed.StringDecoder.decode("") + subFolders[k].getAbsolutePath());
				
			}
		}	
	}

	@Override
	public void onCheck(boolean success) {
		if (success) {
			return;
		}
		// Check/Clean cache folders
		cleanOldFolders(); 
	}
	 
	/**
	 * Make the constructor private. 
	 * Listen for events from the watchdog. 
	 */
	private CacheCleaner () {
		Watchdog.getInstance().addListener(this); 
		
	}
	
	/**
	 * The singleton instance of this class 
	 * @return the single instance
	 */
	public static CacheCleaner getInstance () {
		if (instance == null) {
			instance = new CacheCleaner(); 
		}
		return instance; 
	}
	
	@Override
	public String getDescription() {
		return unnamed.StringDecoder.decode("") ; 
	}

}
