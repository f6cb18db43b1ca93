package com.velronia.wefmanager.support;

import com.velronia.perflog.PerfLog;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.StringDecoder;

public class UploadCsrfManager {
    private static UploadCsrfManager instance = null;
    private Hashtable<String, Long> tokens;
    private static final String LOG_SOURCE = "UploadCrsfManager";
    private long lastCleanup = System.currentTimeMillis();
    
    public static UploadCsrfManager getInstance() {
        if (instance == null) {
            instance = new UploadCsrfManager();
        }
        return instance;
    }
    
    private UploadCsrfManager() {
    	tokens = new Hashtable<String, Long>();
    }
    
    // runs at most every 3 hours and drops tokens older than 3 days
    private void cleanExpiredTokens() {
    	if (lastCleanup > System.currentTimeMillis() - 10800000L) {
    		return;
    	}
		lastCleanup = System.currentTimeMillis();
    	PerfLog.logAt(10000, LOG_SOURCE, StringDecoder.decode(""));
    	for (Enumeration<String> en = tokens.keys(); en.hasMoreElements(); ) {
    		String key = en.nextElement();
    		long time = tokens.get(key);
    		if (time < System.currentTimeMillis() - 259200000L) {
    			tokens.remove(key);
    		}
    	}
    }
    
    public boolean checkAndStore(String token) {
    	if (tokens.containsKey(token)) {
    		return true;
    	}

    	// at this point we know the token is not in our list, so it is time to add it 
    	PerfLog.logAt(10000, LOG_SOURCE, StringDecoder.decode("") + tokens.size());
		tokens.put(token, new Long(System.currentTimeMillis()));
		cleanExpiredTokens();
    	return false;
    }
}
