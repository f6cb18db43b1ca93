package com.velronia.sradef.cache;

import com.velronia.sradef.util.SiteManager;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;

import unnamed.StringDecoder;

/**
 * <pre>
 * PageStore keeps page values in files per site and records, per session,
 * the request URI and value registered under each page key.
 * 
 * Naming conventions
 *
 * key: Name of the page
 * value: Contents of the page
 * </pre>
 */
public class PageStore
{
    // Single instance of page store.
    private static PageStore	 instance	= null;
    
    private static class PageEntry {
    	/** The page key */
    	String key;
    	
    	/** The page value */
    	String value;
    	
    	/** The request URI, with the query string if there was one */
    	String uri = ""; 
    	
    	/** Set the time at which this entry was created */
    	long createdAt;
    }
    
    protected String buildPath(String site, String key)
    {
        return getRootPath(site) + key + StringDecoder.decode("");
    }
    
    /**
     * Get a single instance of this class
     * @return PageStore.
     */
    public static PageStore getInstance()
    {
        if ( instance == null )
            instance = new PageStore();
        return instance;
    }
    
    public String readFileOrDefault(String site, String filename, String _default) 
    {
    	File fi = new File(buildPath(site, filename));
    	if ( isInsideRoot(site, fi) && fi.exists() ) {
    		try {
    			return FileUtils2.readText(fi);
    		}  catch ( IOException e) {
    			Logger2.log(40000, this, e.getMessage(), e);
    		}
    	}  
    	return _default;
    }
    
    /**
     * Given the page key, returns the URI recorded for it in the session.
     * Returns empty string if nothing is found
     * 
     * @param request HttpServletRequest
     * @return String
     */
    public String getPageUri(HttpServletRequest request, String key) {
    	Hashtable<String, PageEntry> table = getPageTable(request);
    	PageEntry pe = table.get(key);
    	if ( pe != null ) {
    		return pe.uri;
    	} 
    	return "";
    }
    
    
    /**
     * Saves the text to the designated file
     * 
     * @param site String
     * @param filename String
     * @param value String
     */
    public void writeFile(String site, String filename, String value) {
    	File fi = new File(buildPath(site, filename));
    	if ( !isInsideRoot(site, fi) ) {
    		Logger2.log(40000, this, "Page file is outside the site folder: " + filename);
    		return;
    	}
    	if ( !fi.getParentFile().exists() ) 
    		fi.getParentFile().mkdirs();
    	
    	FileUtils2.writeText(fi, value);
    }
    
    /**
     * Prevent more than one instantiation
     */
    private PageStore(){
    }

    // Whether the file lies within the directory of the site
    private boolean isInsideRoot(String site, File fi) {
    	try {
    		String root = new File(getRootPath(site)).getCanonicalPath();
    		String path = fi.getCanonicalPath();
    		return path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
    	} catch ( IOException e ) {
    		Logger2.log(40000, this, e.getMessage(), e);
    		return false;
    	}
    }


	/**
	 * Returns the distinct page table, retrieved from the session
	 * 
	 * @param request HttpServletRequest
	 * @return Hashtable
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<String, PageEntry> getPageTable(HttpServletRequest request) {
		Hashtable<String, PageEntry> pagetable = (Hashtable<String, PageEntry>)request.getSession().getAttribute(StringDecoder.decode(""));
		if ( pagetable == null ) {
			pagetable = new Hashtable<String, PageEntry>(23);
			request.getSession().setAttribute(StringDecoder.decode(""), pagetable);
		}
		return pagetable;
	}
	
    // Directory under the base directory that holds the files of a site
    protected String getRootPath(String site) {
    	if ( site == null || site.isEmpty() ) 
    		site = StringDecoder.decode("");
        return ServerSettings.getInstance().getBaseDir() + StringDecoder.decode("") + site + FileUtils2.SEPARATOR;
    }
    
    
    
    /**
     * Records the page in the session and returns the text to be set in the current HTTP response.
     *    
     * @param request HttpServletRequest, needed for keeping track of details of requests
     *     
     * @param key String, the key of the page
     * @param value String, the default value of the page
     * @param overwrite boolean false means only the stored or default value is returned
     * 
     * @return String
     * 
     * @see #registerPageDefault(HttpServletRequest, String, String) -- for default behavior
     */
    public String registerPage(HttpServletRequest request, String key, String value, boolean overwrite) {
    	SiteManager siteManager = SiteManager.getInstance();
    	String site = siteManager.getSitePath(request);
    	
    	if ( !overwrite ) {
    		// If not overwrite, return the stored value or the default
    		return readFileOrDefault(site, key, value);
    	} else { 
    		// Prefer the stored value over the given one
    		value = readFileOrDefault(site, key, value);
    		
	    	String method = request.getMethod();
	    	PageEntry pe = new PageEntry();
	    	pe.createdAt = System.currentTimeMillis();
	    	pe.key = key;
	    	
            Hashtable<String, PageEntry> pgTab = getPageTable(request);
	    	
    		if ( method.equalsIgnoreCase(StringDecoder.decode("")) ) {
    			// Record the requested URI together with its query string
				String qs = request.getQueryString();
				String uri2 = (String)request.getAttribute(StringDecoder.decode(""));	
				if ( uri2 == null ) {
					uri2 = request.getRequestURI();
				}
				
				if ( qs == null ) {
					pe.uri = uri2; 
				} else {
					pe.uri = uri2 + StringDecoder.decode("") + qs;
				}
    		}
    		pe.value = value;    		
    		pgTab.put(key, pe);
   
    		if ( value.isEmpty() ) {
    			value = StringDecoder.decode("");
    		}
    		return StringDecoder.decode("") + ServerSettings.getInstance().getBaseUrl() + StringDecoder.decode("") + key + StringDecoder.decode("") + value + StringDecoder.decode("") ;    		
    	} 
    }
    
    /**
     * <pre>
     * Default behavior:
     * 
     * - Overwrite is enabled only when the request carries the marker
     *   attribute with the expected value.
     * </pre>
     *      
     * @param request HttpServletRequest, needed for keeping track of details of requests
     *     
     * @param key String, the key of the page
     * @param value String, the default value of the page
     * 
     * @return String
     * 
     * @see #registerPage(HttpServletRequest, String, String, boolean) -- if control is required
     */
    public String registerPageDefault(HttpServletRequest request, String key, String value) {
    	boolean overwrite = 
    			request.getAttribute(StringDecoder.decode("")) != null &&
     			((String)request.getAttribute(StringDecoder.decode(""))).equalsIgnoreCase(StringDecoder.decode(""));    	
    	return registerPage(request, key, value, overwrite);
    }
    
    /**
     * Retrieve the page value by its key from the session
     * if the page is not found, it will return empty string
     */
    public String getPageValue(HttpServletRequest request, String key) {
    	Hashtable<String, PageEntry> table = getPageTable(request);
    	PageEntry pe = table.get(key);
    	if ( pe != null ) {
    		return pe.value;
    	} 
    	return "";
    }
    
}
