package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.client.LicenseChecker;
import com.velronia.wefmanager.support.TokenStore;
import com.velronia.wefmanager.listing.BrandingSettings;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

public class LicenseFileServer extends BasePage {

	/**
	 * Serves the licensing page from a copy cached on disk, or forwards to another page when requested.
	 */
	@Override
	public boolean handleRequest() {
		String ep = request.getParameter (StringDecoder.decode(""));
		
		if (ep != null  &&  ep.equals ( StringDecoder.decode(""))) {
			forward(StringDecoder.decode(""));
		} else{
			serveLicenseFile();
		}
		
		return true;
	}
	
	private static final String EMPTY_TEXT = "";
	
	private File getCacheFile(){
		String path = ServerSettings.getInstance().getConfigFilePath();		
		return new File(path,EMPTY_TEXT);
	}
	
	/**
	 * Writes the cached licensing page to the response, with its placeholders filled in.
	 */
	private void serveLicenseFile(){
		
		File file = getCacheFile();
		if (!file.exists()  ||  file.lastModified() < (System.currentTimeMillis() - 1000 * 60 * 60 * 24)){
			refreshCache(file);
		}
		
		// If the file is still not available, serve a fallback page.
		if (!file.exists()){
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + file + StringDecoder.decode(""));
			showError();
			return;
		}
		
		String explorerTitle = BrandingSettings.getInstance().getExplorerTitle();
		if (explorerTitle == null || explorerTitle.isEmpty()){
			explorerTitle = StringDecoder.decode("");
		}
		
		Hashtable<String,String> map = new Hashtable<String,String>();
		map.put (StringDecoder.decode(""), getServerUrl());
		map.put(StringDecoder.decode(""), explorerTitle);
		
		// A signed link is only added when the session key is registered.
		String authInfo = servlet.getUserName();
		boolean secured = ArchiveRegistry.getInstance().find(authInfo) != null;
		
		if (!secured){
			map.put (StringDecoder.decode(""), StringDecoder.decode(""));
		} else{
			
			LicenseChecker lc = new LicenseChecker();
			try {
				String t = TokenStore.getInstance().createToken( servlet.getUserName(), ClientAddressResolver.getClientAddress( request));
				URL url = new URL (getServerUrl());
				lc.setBaseUrl( url);
				lc.setToken( t);					
				lc.parseLicense(System.currentTimeMillis() + EMPTY_TEXT);					
				map.put (StringDecoder.decode(""), lc.createLicenseKey());					
			} catch ( MalformedURLException e1) {
				com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + getServerUrl() + StringDecoder.decode("") + e1.getMessage());
				// Fall back to the default value
				map.put (StringDecoder.decode(""), StringDecoder.decode(""));
			}
		}
		
		// Read the file from disk		
		String t;
		try {
			t = FileUtils2.readFile(file);
		} catch (IOException e) {
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + file + StringDecoder.decode("") + e.getMessage());
			showError();
			return;
		}
				
		t = FileUtils2.replace(t, map, StringDecoder.decode(""));
		
		// The output is written straight to the response, so there is no page to forward to.
		response.setHeader( "", StringDecoder.decode(""));  			
		response.setContentType( StringDecoder.decode(""));
		
		response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		response.setHeader(StringDecoder.decode(""), "");
		
		
		ServletOutputStream sos = null;
		try {
			sos = response.getOutputStream ();
			sos.write( t.getBytes());
			sos.flush();
		} catch (IOException e1) {			
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + e1.getMessage());
			return;			
		}
	}
	
	
	/**
	 * Downloads the licensing page and stores it in the given file.
	 * @param file
	 */
	private void refreshCache(File file){
				
		try {
			 
		   String url = StringDecoder.decode("");
		   String t = FileUtils2.fetchText(url, 4000);
		   if (t == null || t.isEmpty()){
			   return;
		   }
		   
		   FileUtils2.writeFile (file, t);
	   
		} catch (AppException e) {
			com.velronia.core.log.Logger2.write(40000, this, StringDecoder.decode("") + e.getMessage());
		}	
	}
}
