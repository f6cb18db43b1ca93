/*
 * Takes an uploaded license file into a directory under the server configuration, gives it a fixed
 * file name, and records two values in a properties file.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.sradef.actions.UploadAction;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.metadata.FileInfo;
import com.velronia.util.PropertiesFile;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads a license file and records it in a properties file.
 */
public class LicenseUploadPage extends UploadAction {

	private String checkLicenseFile(String licFile) {
		
		PropertiesFile pf = new PropertiesFile();
		// The first property that fails to save returns its message, and null means both were
		// saved.
		if (!pf.saveProperty(unnamed.A.j(""), unnamed.A.j(""), true)) {
			return unnamed.A.j("");
		}
		if (!pf.saveProperty(unnamed.A.j(""), licFile, true)) {
			return unnamed.A.j("");
		}
		return null;
	}
	
	/**
	 * Stores the uploaded license file
	 */
	private void importLicenseFile() {
		
		String licDir = ServerConfig.getInstance().getResolvedProperty(true) + unnamed.A.j("");
		StringBuffer sb = new StringBuffer();
		Map<String, String> extraFields = new HashMap<String, String>(3);
		
		List<FileInfo> uploads;
		
		try {
			// processUpload also fills extraFields with the non-file form fields, and one of them
			// is read later as the license value.
			uploads = processUpload(request, "", "", licDir, extraFields);
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			// On an upload error the method logs and returns without forwarding.
			return;
		}
		
		// Only the first uploaded file is renamed. A failed rename or an empty upload adds a
		// message, but the properties are still written.
		if (uploads.size() >= 1){
			// Rename the uploaded file
			File f1 = new File(uploads.get(0).getPath());
			File f2 = new File(licDir, unnamed.A.j(""));
			if (!f1.renameTo(f2)){
				PerfLog.logAt(40000, this, unnamed.A.j(""));				
				sb.append(unnamed.A.j(""));
			
			}
			
		} else {
			sb.append(unnamed.A.j(""));
		}
		
		String xx = checkLicenseFile(extraFields.get(unnamed.A.j("")));
		if (xx != null) sb.append(xx);
		
		// When no messages were collected the request moves on, and otherwise the joined messages
		// are shown.
		if (sb.length() == 0) {
			forwardOrRedirect(unnamed.A.j(""));
		} else {
			forwardWithMessage(unnamed.A.j(""), sb.toString());
		}
		
	}	
	
	@Override
	public boolean checkAccess() {
		
		if (dispatcher.getFlags() >= 2){
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		}
		
		String cmd = request.getParameter(unnamed.A.j(""));
		// The command is compared without regard to case, and any other value or no value shows
		// the upload form.
		if (cmd != null && cmd.equalsIgnoreCase(unnamed.A.j(""))){
			importLicenseFile();
		} else {
			showUploadForm();			
		}
		
		return true;		
	}

	/**
	 * Displays the upload form for the file
	 */
	private void showUploadForm() {
		forwardOrRedirect(unnamed.A.j(""));
	}

}
