/*
 * Asks BackupManager whether an update exists and sets a request attribute to one of two values
 * before displaying a view; an AppException is logged and shown as a message instead of the view.
 */
package com.velronia.sradef.actions;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

public class ToggleAction extends AbstractPage{

	@Override
	public boolean process(){

		try{
			if (BackupManager.getInstance().checkForUpdate()){
				request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
			}else{
				request.setAttribute(StringDecoder.m(""), "");
			}
		}catch(AppException e){
			Logger2.log(40000,this,StringDecoder.m("")+e.getMessage(),e);
			showMessage(StringDecoder.m(""), StringDecoder.m(""));
			return true;
		}
		display(StringDecoder.m(""));

		return true;
	}
}
