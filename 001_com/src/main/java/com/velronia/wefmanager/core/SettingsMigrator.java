package com.velronia.wefmanager.core;

import com.velronia.sradef.cache.BackupManager;
import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

public class SettingsMigrator {
	/**
	 * Reads a stored base version, if present, and registers the backup settings.
	 */
	public static void migrate() {
		File file = new File(StringDecoder.m(""));
		int backupVersion = 1632;
		try {
			if(file.exists()){
				String ver = FileUtils2.readContents(file);
				backupVersion = Integer.parseInt(ver.trim());
				file.delete();
			}
		} catch (Throwable e) {
			// Ignore. Keep go.
		}
		
		BackupManager.getInstance().setBackupName(StringDecoder.m(""));
		BackupManager.getInstance().setBackupLabel(StringDecoder.m(""));
		BackupManager.getInstance().setBaseVersion(backupVersion);
	}
}
