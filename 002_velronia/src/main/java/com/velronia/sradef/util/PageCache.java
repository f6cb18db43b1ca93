package com.velronia.sradef.util;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

public class PageCache {
    private static PageCache instance = null;
    
    /**
     * Returns the URL of the page cached in the session under the specified key
     * @param request The request object
     * @param key A key string to identify the page
     * @return The URL, or an empty string if nothing is cached
     */
	public String getPage(HttpServletRequest request, String key) {
		Hashtable<String, CachedPage> pages = getSessionPages(request);
		CachedPage p = pages.get(key);
		if (p != null) {
			return p.url;
		}
		return "";
	}
	
	public static PageCache getInstance() {
		if (instance == null) {
			instance = new PageCache();
		}
		return instance;
	}
	
	/**
	 * Builds the folder prefix for the specified section below the install directory
	 * @param section Section
	 * @return The prefix, ending with a file separator
	 */
    protected String buildPrefix(String section) {
    	if (section == null || section.isEmpty()) {
    		section = StringDecoder.decode("");
    	}
        return ServerConfig.getInstance().getInstallDir() 
                + StringDecoder.decode("")
                + section
                + FileUtils2.FILE_SEPARATOR;
    }

	
    @SuppressWarnings("unchecked")
	private Hashtable<String, CachedPage> getSessionPages(HttpServletRequest httpreq) {		
    	Hashtable<String, CachedPage> pages =  (Hashtable<String, PageCache.CachedPage>) 
    			httpreq.getSession().getAttribute(StringDecoder.decode(""));
		if (pages == null) {
			pages = new Hashtable<String, CachedPage>(23);
			httpreq.getSession().setAttribute(StringDecoder.decode(""), pages);
		}
		return pages;
	}
    
    /**
     * Builds the complete path to the specified file for the given site
     * @param sitename Site name
     * @param n Name of the file
     * @return Complete path to the file
     */
    protected String buildKey(String sitename, String n) {
    	String s = buildPrefix(sitename) + n + StringDecoder.decode("");
    	return s;
    }
	
	/**
	 * Caches the specified page
	 * @param httpreq The request object
	 * @param k A key string to identify the page
	 * @param body The body of the page
	 * @param isGetRequest The flag indicating if the page is stored
	 * in the session
	 * @return A string built from the config directory, the key and the body
	 */
    public String cachePage(HttpServletRequest httpreq, String k, String body, boolean isGetRequest) {
    	String sitename = SiteManager.getInstance().getSiteAlias(httpreq);
    	if (!isGetRequest) {
    		return loadPage(sitename, k, body);
    	}
		
    	// Prefer the version saved on disk, if there is one.
		body = loadPage(sitename, k, body);
		
		// Save the page to memory.
		// Adding a page with an existing key overwrites the old page.
		String method = (String)httpreq.getMethod();
		CachedPage cp = new CachedPage(k);
		Hashtable<String, CachedPage> pages = getSessionPages(httpreq);
		if (method.equalsIgnoreCase(StringDecoder.decode(""))) {
			String s = httpreq.getQueryString();
			String fileName = (String)httpreq.getAttribute(StringDecoder.decode(""));
			if (fileName == null) {
				fileName = httpreq.getRequestURI();
			}
			if (s == null) {
				cp.url = fileName;
			} else {
				cp.url = fileName + StringDecoder.decode("") + s;
			}
		}
		cp.body = body;
		pages.put(k, cp);

		if (body.isEmpty()) {
			body = StringDecoder.decode("");
		}
		return StringDecoder.decode("")
				+ ServerConfig.getInstance().getConfigDir()
				+ StringDecoder.decode("")
				+ k
				+ StringDecoder.decode("") + body + StringDecoder.decode("");
    }
    
	/**
	 * Returns the body of the page cached in the session under the specified key
	 * @param httpreq The request object
	 * @param v A key string to identify the page
	 * @return The body, or an empty string if nothing is cached
	 */
	public String getFallback(HttpServletRequest httpreq, String v) {
		Hashtable<String, CachedPage> pages = getSessionPages(httpreq);
		CachedPage p = pages.get(v);
		if (p != null) {
			return p.body;
		}
		return "";
	}
	
	/**
     * Renders a page and caches it if the request attribute asks for it
     * @param httpreq The request object
     * @param k A key string to identify the page
     * @param body The body of the page
     * @return The result of {@link #cachePage}
     */
	public String renderPage(HttpServletRequest httpreq, String k, String body) {
		boolean isCacheable = httpreq.getAttribute(StringDecoder.decode(""))!= null 
				&& ((String)httpreq.getAttribute(StringDecoder.decode(""))).equalsIgnoreCase(StringDecoder.decode(""));
		return cachePage(httpreq, k, body, isCacheable);
	}
	
	private PageCache() {		
	}

	/**
	 * Saves the specified body to the specified file
	 * @param site Site name
	 * @param n Name of the file
	 * @param body Body of the page
	 */
	public void savePage(String site, String n, String body) {
		File file = new File(buildKey(site, n));
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileUtils2.writeToFile(file, body);
	}
	
	/**
	 * Loads a page saved on the disk. If page is not available,
	 * will return the original version sent in
	 * @param site Site name
	 * @param n Name of the file
	 * @param body The original version of the body to be loaded
	 * @return Content of the page
	 */
	public String loadPage(String site, String n, String body) {
		File file = new File(buildKey(site, n));
		if (!file.exists()) {
			return body;
		}
		try {
			return FileUtils2.readFile(file);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, 
					e.getMessage(), e);
			return body;
		}
	}
	
	private static class CachedPage {
		String name, url = "", body;
		long timestamp;
		CachedPage(String n) {
			timestamp = System.currentTimeMillis();
			name = n;
		}
	}
		
}
