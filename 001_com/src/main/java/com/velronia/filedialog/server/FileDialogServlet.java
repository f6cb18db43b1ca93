package com.velronia.filedialog.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.velronia.filedialog.client.FileDialogService;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class FileDialogServlet extends RemoteServiceServlet implements FileDialogService {
  @Override
  public String getSeparator() {
	  return System.getProperty(StringDecoder.decode(""));
  }
  
  @Override
  protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName) {
	  // When the system property differs from the expected value and the request URL does not start
	  // with the moduleBaseURL, derive the module location from the request URL instead.
	  String remoteAddr = request.getRequestURL().toString();
		if (!System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode("")) && !remoteAddr.toLowerCase().startsWith(moduleBaseURL)) {
		  // Trim off the trailing element
		  int pos;
		  if ((pos = remoteAddr.lastIndexOf('/')) < remoteAddr.length()) {
			  remoteAddr = remoteAddr.substring(0, pos + 1);
		  }
		  return super.doGetSerializationPolicy(request, remoteAddr, strongName);
	  } else {
		  return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
	  }
  }  	
	
	@Override
	public String[] listFiles (String sDir, String sExtension) {
		return FileBrowser.getInstance().listFiles(getThreadLocalRequest(), sDir, sExtension);
	}

	@Override
	public String[] listRoots () {
		return FileBrowser.getInstance().listRoots(getThreadLocalRequest());
	}

	@Override
	public String[] listDirectories (String sDir) {
		return FileBrowser.getInstance().listDirectories(getThreadLocalRequest(), sDir);
	}
}
