package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.wefmanager.client.TokenConfig;
import com.velronia.wefmanager.model.BrandingConfig;
import com.velronia.wefmanager.support.TokenStore;
import com.velronia.wefmanager.cache.UserDirectory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

/**	This class inserts dynamic content into a cached HTML page. The page acts as a template
 * and has place holders in it */ 
public class CachedPageHandler
extends BasePage{

	private static final String EMPTY = "";

	/** Downloads fresh content and writes it to the cache file. If nothing is obtained,
	 * the existing cache is kept as-is
	 */
	private void refreshCacheFile(File cachedFile) {

		String dynamicPage;
		try {
			
			if ((dynamicPage = FileUtils2.readUrl(StringDecoder.decode(""), 4000)) == null || dynamicPage.isEmpty())
			{
				// Nothing obtained; use the existing cached page
				return; 
			}
			
			FileUtils2.writeText(cachedFile, dynamicPage);
			
		} catch (ErrorCodeException ece) {
			PerfLog.logAt(40000, this, String.format("%s%s", StringDecoder.decode(""), ece.getMessage()));
		}
	}

	private void servePage() {
		
		String temp;
		
		// Read cached content
		File cachedFile = getCacheFile();			

		// Latest content in the cache?
		if (!cachedFile.exists() 	// No cache yet
				// Day-old cache content
				|| cachedFile.lastModified() < System.currentTimeMillis() - 1000*60*60*24){
			
			// Refresh the cache
			refreshCacheFile(cachedFile);
		}

		// No cached page available
		if (!cachedFile.exists()) {
			PerfLog.logAt(40000, this, String.format("%s%s%s", StringDecoder.decode(""), cachedFile, StringDecoder.decode("")));
			sendNotFound();
			return;
		}
		
		temp = BrandingConfig.getInstance().getExplorerTitle();
		if (temp == null || temp.isEmpty()){
			temp = StringDecoder.decode("");
		}
			
		Hashtable<String, String> replacements = new Hashtable<String, String>();
		replacements.put(StringDecoder.decode(""), buildBaseUrl());
		replacements.put(StringDecoder.decode(""), temp);

		// Add user information only if it is available
		String username = dispatcher.getLoginPage();
		if (UserDirectory.getInstance().findFolder(username) == null){
			replacements.put(StringDecoder.decode(""), StringDecoder.decode(""));
		}else{
			
			TokenConfig tc = new TokenConfig();
			try {
				
				// Create a token to be used instead of the regular credentials				
				String sessionToken = TokenStore.getInstance().createToken(dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request));
				
				tc.setBaseUrl(new URL(buildBaseUrl()));
				tc.setToken(sessionToken);
				tc.setTimestamp(""+System.currentTimeMillis());
				
				replacements.put(StringDecoder.decode(""), tc.toToken());
			
			} catch (MalformedURLException e) {
				PerfLog.logAt(40000, this, String.format("%s%s%s%s", StringDecoder.decode(""),
						buildBaseUrl(), StringDecoder.decode(""), e.getMessage()));
				replacements.put(StringDecoder.decode(""), StringDecoder.decode(""));
			}
			
		}

		String content;
		try {
			content = FileUtils2.readFileText(cachedFile);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, String.format("%s%s%s%s", StringDecoder.decode(""), cachedFile, StringDecoder.decode(""), e.getMessage()));
			sendNotFound();
			return;
		}
		
		content = FileUtils2.replacePlaceholders(content, replacements, StringDecoder.decode(""));
			
		response.setHeader("", StringDecoder.decode(""));
		response.setContentType(StringDecoder.decode(""));
    	response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
    	response.setHeader(StringDecoder.decode(""), EMPTY);
			
		try{
			ServletOutputStream out = response.getOutputStream();
			out.write(content.getBytes());
			out.flush();
		} catch (IOException e1) {
			PerfLog.logAt(40000, this, String.format("%s%s", StringDecoder.decode(""), e1.getMessage()));
		}
		
	}

	@Override
	public boolean checkAccess() {
		String action;
		if (((action = request.getParameter(StringDecoder.decode(""))) != null) 
				&& action.equals(StringDecoder.decode(""))){
			forwardOrRedirect(StringDecoder.decode(""));
		}else{
			servePage();
		}
		return true;
	}
		
	private File getCacheFile() {
        return new File(ServerConfig.getInstance().getHomeWithSeparator(), "");
	}

}
