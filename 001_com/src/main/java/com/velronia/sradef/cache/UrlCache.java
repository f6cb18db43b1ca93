package com.velronia.sradef.cache;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.model.ServerSettings;

import unnamed.StringDecoder;

/**
 * Caches the contents fetched from URL's in files for a limited time
 */
public class UrlCache {
	
	/**
     * Maps each URL to the name of its cache file
     */
    private Hashtable<String, String> index = new Hashtable<String,String>(11);
    private static UrlCache instance = null;
    private static final String cacheDir;
    
    
    static {
    	cacheDir = ServerSettings.getInstance().getBaseDir() + StringDecoder.decode("");
    }
    
    /**
     * Clear the cache directory before starting up
     */
    private void clearCacheDir() {
    	File fi = new File(cacheDir);    	
    	File[] files = fi.listFiles();
    	for (int i=0; i<files.length; i++) {
    		files[i].delete();
    	}
    }
    
    /**
     * returns the content of the URL, from the cache while it has not expired.
     * Returned buffer can contain errors.
     * 
     * @param key String 
     * @param durationInHours int
     * @return String content
     */
    public String getContent(String key, int durationInHours) {
    	String cacheFileName = index.get(key);     
    	if ( cacheFileName != null ) {
    		try {
    			if ( FileUtils2.getExpiry(cacheFileName) < System.currentTimeMillis() ) {
    				cacheFileName = null;
    			} else {
    				return FileUtils2.readFileText(cacheDir + cacheFileName);
    			}
    		} catch ( AppException e ) {
    			Logger2.log(40000, this, e.getMessage(), e);
    			cacheFileName = null;
    		} catch (IOException e) {
    			cacheFileName = null;
    			Logger2.log(40000, this, e.getMessage(), e);
    		}
    	}
    	
    	if ( cacheFileName == null ) {
    		// We need to fetch the contents and store them.
    		try {
    			String content = FileUtils2.fetchUrl(key);
    			
    			long expiresAt = System.currentTimeMillis() + durationInHours * 3600000L;
    			cacheFileName = expiresAt + StringDecoder.decode("");
    			
    			// Make the links absolute
    			content = absolutizeLinks(key, content);
    			FileUtils2.writeText(new File(cacheDir + cacheFileName), content);
    				    			
    			index.put(key, cacheFileName);
    			return content;
    		} catch ( AppException e ) {
    			return StringDecoder.decode("") + e.getMessage();
    		}
    	}
    	return StringDecoder.decode("");
    }
    
    
    private UrlCache() {  		
    	File fi = new File(cacheDir);
    	if ( !fi.exists() ) {
    		fi.mkdirs();
    	}
    	clearCacheDir();    	    	
    }
    
    /**
     * Replaces all relative links with absolute links
     *  
     * @param url String
     * @param orig String
     * @return String contents
     */
    private String absolutizeLinks(String url, String orig) {
    	URL fullUrl;
		try {
			fullUrl = new URL(url);
    	} catch ( MalformedURLException e) {
    		Logger2.log(40000, this, e.getMessage(), e);
    		return orig;
    	}
    	
    	if ( Logger2.isEnabled(this) ) {
			Logger2.log(10000, this, StringDecoder.decode("") + fullUrl.getFile());
			Logger2.log(10000, this, StringDecoder.decode("") + fullUrl.getHost());
			Logger2.log(10000, this, StringDecoder.decode("") + fullUrl.getPath());
			Logger2.log(10000, this, StringDecoder.decode("") + fullUrl.getQuery());
			Logger2.log(10000, this, StringDecoder.decode("") + fullUrl.getProtocol());
			Logger2.log(10000, this, StringDecoder.decode("") + fullUrl.getPort());
    	}
    	
		// make a list of all the links that need to be replaced
		List<RegexMatch> foundSet = new ArrayList<RegexMatch>(10);
		int numMatches = RegexUtils.findAll(orig, StringDecoder.decode(""), foundSet);
		if ( numMatches == 0 ) {
			return orig;
		}
		
		StringBuffer sb = new StringBuffer(orig.length() + 1024);
		int idx = 0, prev = 0;
		for (int i=0; i<foundSet.size(); i++ ) {
			// Place the content between the last link and this link
			sb.append(orig.substring(prev, foundSet.get(idx).getStart()));
			
			String link = foundSet.get(idx).getText();
			if ( link.indexOf(StringDecoder.decode("")) > 0 ) {
				sb.append(orig.substring(foundSet.get(idx).getStart(), foundSet.get(idx).getEnd()));
				prev = foundSet.get(idx).getEnd();
			} else {
			    String plainLink = FileUtils2.trimLink(StringDecoder.decode(""), link);
			    String newLink = resolveUrl(fullUrl, plainLink);
   				int preDelta = link.length() - plainLink.length();		// how many characters to skip at the beginning    				
			    sb.append(orig.substring(foundSet.get(idx).getStart(), foundSet.get(idx).getStart() + preDelta));
			    sb.append(newLink);
			    prev = foundSet.get(idx).getEnd();
			}
			idx++;
		}
		
		// append the rest after the last link
		sb.append(orig.substring(prev));
    	return sb.toString();
    }
    
    /**
     * Creates the absolute link
     * 
     * @param baseurl URL
     * @param link String
     * @return String url
     */
    private String resolveUrl(URL baseurl, String link) {
    	StringBuffer res = new StringBuffer(512);
    	
    	res.append(baseurl.getProtocol()).append(StringDecoder.decode(""));
    	res.append(baseurl.getHost());    
    	if ( baseurl.getPort() > 0 ) {
    		res.append(StringDecoder.decode("")).append(baseurl.getPort());
    	}
    	
		if ( link.startsWith("")) {
			res.append(link);
		} else {
			// Resolve the link against the directory of the base path
			String bp = baseurl.getPath();
    		if ( bp != null && bp.length() > 0 ) {
    			int lastfs = bp.lastIndexOf('/');
    			if ( lastfs > 0 ) {
    				if ( link.length() > 0 ) {
    					res.append(bp.substring(0, lastfs+1)).append(link);
    				} else {
    					res.append(bp.substring(0, lastfs));
    				}
    			} else {
    				res.append("");
    				res.append(link);
    			} 
    		}
		}
    	return res.toString();
    }
    
    public static void main(String args[]) {
    	String type = StringDecoder.decode("");
    	
    	Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.trimLink(type, StringDecoder.decode("")) + StringDecoder.decode("") );
    	Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.trimLink(type, StringDecoder.decode("")) + StringDecoder.decode("") );
    	Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.trimLink(type, StringDecoder.decode("")) + StringDecoder.decode("") );
    	   
    	try {
    		java.net.URL url = new URL(StringDecoder.decode(""));
    		Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getFile());
    		Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getHost());
    		Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getPath());
    		Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getQuery());
    		Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getProtocol());
    		Logger2.log(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getPort());
    		
    		UrlCache urp = new UrlCache();
    		Logger2.log(10000, StringDecoder.decode(""), urp.resolveUrl(url, StringDecoder.decode("")));
    		Logger2.log(10000, StringDecoder.decode(""), urp.resolveUrl(url, StringDecoder.decode("")));
    		Logger2.log(10000, StringDecoder.decode(""), urp.resolveUrl(url, StringDecoder.decode("")));
    		Logger2.log(10000, StringDecoder.decode(""), urp.resolveUrl(url, ""));
    		
    		String content = urp.getContent(StringDecoder.decode(""), 1); 
    		
    		Logger2.log(20000, StringDecoder.decode(""), content);
    		
    	} catch ( MalformedURLException e ) {
    		e.printStackTrace();
    	} 
    }

    /**
     * Single instance
     * @return UrlCache
     */
    public static UrlCache getInstance() {
    	if ( instance == null ) {
    		instance = new UrlCache();
    	}
    	return instance;
    }
    
}
