/*
 * Downloads text from a URL, rewrites the URL references found in it against that source URL, and
 * keeps the rewritten text as files in a directory under the install dir. An in-memory Hashtable
 * maps each source URL to an expiry string that also names its cache file, so freshness is judged
 * before disk is read. Building the singleton empties that directory.
 */
package com.velronia.sradef.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

/**
 * Internal cache for fetched URL content. The URLs found in the fetched content are rebased
 * against the source URL, and the result is stored on disk until it is more than "x" hours old.
 */
public class UrlRewriteCache {
	private Hashtable<String, String> cacheIndex;
	private static UrlRewriteCache instance = null;
	/**
	 * This is computed once at class load, so ServerConfig must be usable before this class is
	 * first touched.
	 */
	private static final String cacheDir = ServerConfig.getInstance().getInstallDir() + StringDecoder.decode("");
	

	/**
	 * Standalone exercise of URL parsing, resolveUrl and fetchCached, with output through PerfLog.
	 * Its own instance also empties the cache directory.
	 */
	public static void main(String[] args) {
		String parent = StringDecoder.decode("");
		PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.combine( parent, StringDecoder.decode("") ) + StringDecoder.decode(""));
		PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.combine( parent, StringDecoder.decode("") ) + StringDecoder.decode(""));
		PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.combine( parent, StringDecoder.decode("") )  + StringDecoder.decode(""));
		
		try {
			URL url = new URL(StringDecoder.decode(""));
			PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getFile());
			PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getHost());
			PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getPath());
			PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getQuery());
			PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getProtocol());
			PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("") + url.getPort());
			
			UrlRewriteCache c = new UrlRewriteCache();
			PerfLog.logAt(10000, StringDecoder.decode(""), c.resolveUrl(url, StringDecoder.decode("")));
			PerfLog.logAt(10000, StringDecoder.decode(""), c.resolveUrl(url, StringDecoder.decode("")));
			PerfLog.logAt(10000, StringDecoder.decode(""), c.resolveUrl(url, StringDecoder.decode("")));
			PerfLog.logAt(10000, StringDecoder.decode(""), c.resolveUrl(url, ""));
			PerfLog.logAt(20000, StringDecoder.decode(""), c.fetchCached(StringDecoder.decode(""), 1));
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private UrlRewriteCache(){
		cacheIndex = new Hashtable<String, String>(11);
		File dir = new File( cacheDir );
		if ( !dir.exists() ){
			dir.mkdirs();
		}
		clearCacheDir();
	}
	
	private void clearCacheDir(){
		// Delete all files in the cache dir
		File [] files = new File( cacheDir ).listFiles();
		int i=0;
		// Relies on the directory existing, since listFiles returns null otherwise. The
		// constructor creates it just before this runs.
		while ( i<files.length ){
			files[i].delete();
			i++;
		}
	}
	
	public static UrlRewriteCache getInstance(){
		if ( instance == null ){
			instance = new UrlRewriteCache();
		}
		return instance;
	}
	
	/**
	 * Builds an absolute URL from url's protocol, host and explicit port, then appends urlFile
	 * either directly or after the directory part of url's path.
	 */
	private String resolveUrl( URL url, String urlFile ){
		// Create the entire URL out of the parent URL
		StringBuffer sb = new StringBuffer(512);
		sb.append(url.getProtocol()).append(StringDecoder.decode(""));
		sb.append(url.getHost());
		// getPort is -1 when the URL names no port, so default ports are left out.
		if (url.getPort()>0){
			sb.append(StringDecoder.decode("")).append(url.getPort());
		}
		
		if ( urlFile.startsWith("")){
			sb.append(urlFile);
		} else {
			String p = url.getPath();
			// With an empty path, nothing follows the host and urlFile is dropped.
			if ( p != null && p.length() > 0 ){
				// For the path /a/b/page.html the last slash is at index 4. So x.css yields
				// /a/b/x.css, and an empty urlFile yields /a/b without the trailing slash.
				int i = p.lastIndexOf('/');
				if ( i > 0 ){
					if ( urlFile.length() > 0 ){
						sb.append( p.substring(0, i+1) ).append(urlFile);
					}else{
						sb.append( p.substring(0, i) );
					}
				}else{
					// A slash only at index 0, as in /page.html, or no slash at all, leaves just
					// urlFile after the host.
					sb.append("").append(urlFile);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Rewrites each regex match in content. A match holding the marker after its first character
	 * is copied unchanged; any other match is combined into a path and resolved against the source
	 * URL.
	 */
	private String fetchContent( String url, String content){
		URL parentUrl;
		try {
			parentUrl = new URL( url );
		} catch (MalformedURLException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			// An unparsable source URL leaves the content unrewritten.
			return content;
		}
		if ( PerfLog.isDebugEnabled2( this ) ){
			PerfLog.logAt(10000, this, StringDecoder.decode("") + parentUrl.getFile());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + parentUrl.getHost());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + parentUrl.getPath());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + parentUrl.getQuery());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + parentUrl.getProtocol());
			PerfLog.logAt(10000, this, StringDecoder.decode("") + parentUrl.getPort());
		}
		List<RegexMatch> v = new ArrayList<RegexMatch>(10);
		int count = RegexUtils.findAll( content, StringDecoder.decode(""), v);
		if ( count == 0 ){
			return content;
		}
		StringBuffer sb = new StringBuffer(content.length() + 1024);
		// cursor is the end of the last handled match, so the gaps between matches are copied
		// verbatim. This needs the matches in ascending, non-overlapping order.
		int cursor = 0;
		for (int i=0; i<v.size(); i++){
			// Append up to the URL content as is
			sb.append(content.substring(cursor, v.get(i).getStart()));

			String foundText = v.get(i).getText();
			if ( foundText.indexOf(StringDecoder.decode("")) > 0 ){
				// Write out the matched text as is
				sb.append(content.substring(v.get(i).getStart(),v.get(i).getEnd()));
				cursor = v.get(i).getEnd();
			}else{
				String xxx = FileUtils2.combine( StringDecoder.decode(""), foundText );
				String resolved = resolveUrl(parentUrl, xxx);
				// diff leading characters of the match are kept before the resolved URL. For
				// example, a 12-character match combined into 9 characters keeps its first 3.
				int diff = foundText.length() - xxx.length();
				sb.append(content.substring(v.get(i).getStart(), v.get(i).getStart() + diff)).append( resolved );
				cursor = v.get(i).getEnd();
			}
		}
		sb.append(content.substring(cursor));
		return sb.toString();
	}
	
	/**
	 * Fetches the specified url as text content, serving it from the cache until it is
	 * ttl hours old. Assumes the url points to text, not to binary content such as an image.
	 */
	public String fetchCached( String url, int ttl){
		String expires = cacheIndex.get(url);
		String content = null;
		if ( expires != null ){
			try {
				// A read or expiry-parse failure is only logged, and the call falls through to a
				// fresh download.
				if ( FileUtils2.getExpiry(expires) >= System.currentTimeMillis()){
					return FileUtils2.readFile(cacheDir + expires);
				}
			} catch (ErrorCodeException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
		if ( content == null ){
			try {
				content = FileUtils2.downloadText(url);
				// ttl counts hours, so a ttl of 1 sets the expiry 3,600,000 ms ahead.
				long t = System.currentTimeMillis() + ((long)1000 * 3600 * ttl);
				expires = t + StringDecoder.decode("");
				String s = fetchContent( url, content );
				// The rewritten text is what gets stored, so a cache hit returns it without
				// rewriting again. The previous expired file for this URL stays on disk.
				FileUtils2.writeFile(new File(cacheDir + expires), s);
				cacheIndex.put(url, expires);
				content = s;
			} catch (ErrorCodeException e) {
				// A failed download returns a message built from the error instead of throwing,
				// and nothing is cached, so the next call retries.
				content = StringDecoder.decode("") + e.getMessage();
			}
		}
		return content;
	}
}
