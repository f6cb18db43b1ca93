/*
 * Restores a backup through BackupManager and, only when the restore reports success, creates a
 * new backup file and shows a page; an AppException from either call is logged and shown as an
 * error message.
 */
package com.velronia.sradef.actions;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

public class RefreshAction extends AbstractPage{

	@Override
	public boolean process(){

		try{
			if ( BackupManager.getInstance().restoreBackup()){
				BackupManager.getInstance().createBackupFile();
				display(StringDecoder.m(""));
			}
		}catch(AppException e){
			Logger2.log(40000, this, e.getMessage(), e);
			showMessage( StringDecoder.m(""), StringDecoder.m("")+e.getMessage());
		}
		return true;
	}
}
