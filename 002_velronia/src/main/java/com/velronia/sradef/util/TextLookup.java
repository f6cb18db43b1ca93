/*
 * Resolves a file name to a combined text string and caches the result. lookup first checks the
 * cache; otherwise it downloads the named file, reads three properties from it and stores them as
 * a CachedLookup. The single instance is created on the first getInstance call.
 */
package com.velronia.sradef.util;

import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.util.ReportLog;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;

import unnamed.StringDecoder;

public class TextLookup  {

	private ReportLog cache;
	
	public String lookup (String filename) {
		
		CachedLookup entry;
		// A hit returns the cached parts joined, with no download, so later changes to the remote
		// file are not seen for a cached name.
		if ( null != (entry = (CachedLookup)this.cache.find(filename))) {
			return entry.joinParts(); 
		}
		
		// if not in cache, then look it up
		String location = StringDecoder.decode("") + filename;
		String contents;
		
		try {
			contents = FileUtils2.downloadText(location);
			// Null or empty downloads and unparsable contents return "" without caching, so the
			// next call for the same name tries again.
			if (contents == null || contents.isEmpty()) {
				return "";
			}
			
			PropertiesReader pr = new PropertiesReader(contents);
			if (pr.isLoaded()) {
				entry = new CachedLookup(this, filename, 
						pr.getValue(StringDecoder.decode("")), 
						pr.getValue(StringDecoder.decode("")), 
						pr.getValue(StringDecoder.decode("")));
				this.cache.add(entry); 
				
				return entry.joinParts();
			}
			
			return ""; 
		} catch (ErrorCodeException e) {
			PerfLog.logAt(30000, this, e.getMessage());
		}
		
		return "";
	}
	
	private static TextLookup instance = null;
	
	public static TextLookup getInstance() {
		if (instance == null) {
			instance = new TextLookup();
		}
		return instance;
	}
	
	private TextLookup() {
		try {
			this.cache = new ReportLog(StringDecoder.decode(""), 200);
		}catch (CheckedWrapperException cwe) {
			PerfLog.logAt(40000, this, cwe.getMessage(), cwe);
		}
	}

}
