/*
 * Adds extra HTTP response headers read from a file under the server home directory, one key/value
 * pair per line. The shared instance loads the file when it is built. addHeaders reloads the file
 * when its modification time is newer than the last load, then copies each cached pair onto the
 * response. Blank lines, lines whose trimmed text starts with a marker prefix, and lines rejected
 * by KeyValue.parse are skipped.
 */
package com.velronia.sradef.auth;

import com.velronia.http.KeyValue;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class HeaderFileCache {

	private List<KeyValue>	headers;
	/**
	 * Time of the last successful load in epoch milliseconds; 0 means never loaded, so any
	 * existing file counts as stale.
	 */
	private long loadedAt = 0;
	
	private static HeaderFileCache instance = null;
	
	private File headerFile() {
		return new File( ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode("") );
	}
	
	public static HeaderFileCache getInstance() {
		if ( null == instance ) {
			instance = new HeaderFileCache();
		}
		return instance;
	}
	
	public void addHeaders( HttpServletResponse rsp ) {
		
		// Stale?
		File headerFile	= headerFile();
		// If the file has been deleted, the headers already cached stay in use.
		if ( headerFile.exists() && headerFile.lastModified() > loadedAt ) {
			headers.clear();
			loadHeaders();
		}
		
		for( KeyValue kv : headers ) {
			rsp.addHeader( kv.getKey() , kv.getValue() );
		}
	}
	
	private void loadHeaders() {
		File hf = headerFile();
		if ( hf.exists() ) {
			try {
				List<String> lines = FileUtils2.readLines( hf );
				for( String line : lines ) {
					if ( line == null ) continue;
					if ( line.isEmpty() ) continue;
					if ( line.trim().startsWith( StringDecoder.decode("") ) ) continue;
					
					KeyValue header = new KeyValue();
					if ( header.parse( line , StringDecoder.decode("") ) ) {
						headers.add( header );
					}
				}				
				
				// Set only after every line has been read, so a failed read leaves loadedAt
				// unchanged and a later request tries again.
				loadedAt	= System.currentTimeMillis();
				
			} catch( IOException e ) {
				PerfLog.logAt(40000, this , StringDecoder.decode("") + e.getMessage() );
			}
		}
	}
	
	private HeaderFileCache() {
		headers	= new ArrayList<>();
		loadHeaders();
	}
}
