/*
 * Deletes expired subdirectories of a storage directory, driven by the Watchdog. The single
 * instance registers itself when it is created, and a sweep runs each time the watchdog calls
 * setRunning(false).
 */
package com.velronia.wefmanager.mail;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import com.velronia.wefmanager.support.StorageDirectories;

import java.io.File;

public class TempFileCleaner implements MonitoredTask {
	private static TempFileCleaner instance = null;
	
	@Override
	public String getName2() {
		return unnamed.A.j("");
	}
	@Override
	public void setRunning (boolean run) {
		// A true argument does nothing; only false triggers a sweep.
		if (run == true)
			return;
		
        deleteExpired();
            
    }
	
	private TempFileCleaner () {
		Watchdog.getInstance().addTask(this);
	}
	
	public static TempFileCleaner getInstance() {
		if (instance == null)
			instance = new TempFileCleaner();
		return instance;
	}
	
	private void deleteExpired () {
		File dir = new File(StorageDirectories.getInstance().getDirectoryPath(1));
		// listFiles gives null when the path is missing or is not a directory, and the sweep then
		// ends quietly.
		File [] list = dir.listFiles();
		long expiryUnixTime ;
		if (list == null) 
			return;
		
		for (int i = 0; i < list.length; i ++) {
			try {
				// Folder names carry their expiry time
				expiryUnixTime = FileUtils2.parseTimestamp (list[i].getName());
				// A directory whose name parses to 1000 while the clock reads 2000 is deleted.
				// Plain files are kept even when expired, and names that fail to parse are logged
				// and skipped.
				if (expiryUnixTime < System.currentTimeMillis() && list[i].isDirectory())
					FileUtils.deleteTree(list[i]);
			}catch (NumberFormatException ex) {
				// Skip the file.
				PerfLog.logAt(30000, this, unnamed.A.j("") + list[i].getAbsolutePath());
			}catch (ErrorCodeException ex) {
				PerfLog.logAt(30000, this, unnamed.A.j("") + list[i].getAbsolutePath());
			}
		}
	}	
}
