/*
 * Loads a JSON text file from the server home directory into a request attribute, then forwards to
 * a view. A missing file, or a read error caught by the empty catch, leaves json null, so the
 * default text is used instead.
 */
package com.velronia.wefmanager.actions2;

import java.io.File;
import java.io.IOException;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class SettingsLoadAction extends BaseHandler{
	
	@Override
	public boolean checkAccess() {
		
		File file = new File( ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode(""));
		String json = null;
		if( file.exists() ){
			try {
				json = FileUtils2.readText(file);
			} catch (IOException e) {
			}
		}
		if( json == null ){
			json = StringDecoder.decode("");
		}
		request.setAttribute("", json);
		forwardOrRedirect(StringDecoder.decode(""));
		return true;
	}
}
