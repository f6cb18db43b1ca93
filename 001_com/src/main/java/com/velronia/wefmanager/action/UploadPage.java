package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.util.LicenseFile;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.actions.FileUploadAction;
import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StringDecoder;

/**
 * Shows the upload form and handles the uploaded file.
 */
public class UploadPage extends FileUploadAction {
	
	/**
	 * Validate the answer
	 * @param answer
	 * @return an error message if the answer did not validate
	 */
	private String validateFileName(String answer){
		
		LicenseFile lf = new LicenseFile();
		
		if (lf.setProperty(StringDecoder.decode(""), StringDecoder.decode(""), true) == false){
			return StringDecoder.decode("");
		}
		
		if (lf.setProperty(StringDecoder.decode(""), answer, true) == false){
			return StringDecoder.decode("");
		}
		
		return null;
	}
	private void showUploadForm(){
		forward( StringDecoder.decode("") );
	}
	/**
	 * Stores the uploaded file and validates the submitted answer.
	 */
	private void processUpload(){
		
		String location = ServerSettings.getInstance().resolveHomePath(true) + StringDecoder.decode("");
		
		StringBuffer err = new StringBuffer();
		List<ImageInfo> list; 
		Map<String,String> dic = new HashMap<String,String>(3);
		try {
			list = uploadFiles(request, "", "", location, dic);
		} catch (AppException ae) {
			Logger2.log(40000,this, StringDecoder.decode("") + ae.getMessage() );
			return;
		}
		
		if (list.size() < 1){
			err.append(StringDecoder.decode("") );
		}
		else {
			// Rename the uploaded file inside the target folder
			File file = new File (list.get(0).getPath() );
			if (!file.renameTo( new File(location,StringDecoder.decode("")))) {
				Logger2.log(40000,this, StringDecoder.decode("") );
				err.append(StringDecoder.decode(""));
			}
		}
		
		// Check the license information
		String s;
		if ((s = validateFileName(dic.get(StringDecoder.decode("")))) != null){
			err.append(s);
		}
		if (err.length() == 0){
			forward( StringDecoder.decode(""));
		}
		else {
			showMessage(StringDecoder.decode(""), err.toString());
		}
	}
	
	@Override
	public boolean service(){
		if (servlet.getFlags() >= 2){
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") );
		}
		String xt;
		if ((xt = request.getParameter(StringDecoder.decode(""))) != null && xt.equalsIgnoreCase(StringDecoder.decode(""))){
			processUpload();
		}
		else {
			showUploadForm();
		}
		return true;
	}

}
