/*
 * Reads text from a file under the configured config path and passes it to the forwarded page as a
 * request attribute, using fixed default text when the file gives nothing.
 */
package com.velronia.wefmanager.action;

import com.velronia.util.FileUtils2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.auth.AbstractPage;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class RegCodeLoader extends AbstractPage {

	@Override
	public boolean handleRequest() {
		
		File f = new File(ServerSettings.getInstance().getConfigFilePath() + StringDecoder.decode(""));
		
		String content = null;
		if ( f.exists()){
			try {
				content = FileUtils2.readFile(f);
			} catch (IOException e) {
				// Fall through to the default content
			}
		}
		
		// content is still null both when the file is missing and when reading it failed, because
		// the IOException is swallowed.
		if (content == null){
			content = StringDecoder.decode("");
		}
		
		request.setAttribute ("", content);  
		forward(StringDecoder.decode(""));
		return true;
	}
}
