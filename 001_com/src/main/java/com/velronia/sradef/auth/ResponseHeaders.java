/*
 * Adds HTTP headers, listed in a file in the server's configuration directory, to responses. The
 * single instance loads the file when created. addHeaders reloads it whenever its modification
 * time is later than the last successful read, then adds every stored header. loadHeaders skips
 * blank and comment-marked lines and keeps only lines that KeyValue.parse accepts.
 */
package com.velronia.sradef.auth;

import com.velronia.http.KeyValue;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class ResponseHeaders {

	private static ResponseHeaders instance = null;
	private long lastLoaded = 0;
	private List<KeyValue> headers = new ArrayList<KeyValue>();
	
	public static ResponseHeaders getInstance() {
		if (instance == null) {
			instance = new ResponseHeaders();
		}
		return instance;
	}

	public void addHeaders(HttpServletResponse resp) {
	    File f = getHeaderFile();
	    // The list is cleared first because loadHeaders only appends; if the file is deleted, no
	    // reload happens and the old headers stay in use.
	    if (f.exists() && f.lastModified() > lastLoaded) {
	        headers.clear();
	        loadHeaders();
	    }
	    
	    Iterator<KeyValue> iter = headers.iterator();
	    while (iter.hasNext()) {
	        KeyValue he = iter.next();
	        resp.addHeader(he.getName(), he.getValue());
	    }
	}
	
	private File getHeaderFile() {
	    return new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));
	}
	
	private void loadHeaders() {
        File f = getHeaderFile();
        if (!f.exists()) {
            return;
        }
        
        try {
            List<String> lines = FileUtils2.readLines(f);
            Iterator<String> iter = lines.iterator();
            while (iter.hasNext()) {
                String line = iter.next();
                if (line == null) {
                    continue;
                }
                
                if (line.isEmpty()) {
                    continue;
                }
                
                if (line.trim().startsWith(StringDecoder.decode(""))) {
                    continue;
                }
                KeyValue he = new KeyValue();
                if (he.parse(line, StringDecoder.decode(""))) {
                    headers.add(he);
                }
            }
            // Set only after a full read, so after an IOException the old time remains, the next
            // call retries, and the list stays empty from the earlier clear.
            lastLoaded = System.currentTimeMillis();
            
        } catch (IOException e) {
            Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
        }
	}
	
    private ResponseHeaders() {
        loadHeaders();
    }
}
