/*
 * Fetches a URL's response headers and serves them by name, turning every failure into a negative
 * status code and a message. query resets the state, copies the HttpFetcher header map into
 * recordsByHost under lower-cased names, sets loaded, and then parses status from one stored
 * entry. getRecordsFor and the getters that wrap it return an empty string until a query has
 * completed without an exception. load is query with certificate checks left on.
 */
package com.velronia.net.lookup;

import com.velronia.http.HttpFetcher;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import unnamed.StringDecoder;

public class HostLookup {
    /**
     * Set only after recordsByHost is filled; query clears it first, so a failed query hides any
     * earlier records.
     */
    private boolean loaded;
    private Map<String, List<String>> recordsByHost;
    private String errorMessage;
    /**
     * Holds either the value parsed from the fetched entry or one of the negative ERROR_
     * constants.
     */
    private int status;

    public static final int RESULT_NONE = -1;
    
    public static final int ERROR_UNKNOWN_HOST = -2;
        
    public static final int ERROR_MALFORMED_URL = -3;
    public static final int ERROR_CONNECT = -4;
    public static final int ERROR_IO = -5;
    public static final int ERROR_ILLEGAL_ARGUMENT = -6;
    
    /**
     * Indicates failure due to SSL Handshake failure.
     */
    public static final int ERROR_SSL_HANDSHAKE = -7;
    
    public static final int ERROR_UNKNOWN = -100;
    
    /**
     * Returns the records stored under a predefined key.
     * @return
     */
    public String getAllRecords(){
    	return getRecordsFor(StringDecoder.decode(""));
    }

    /**
     * Returns the records stored under the specified key, or an empty string if nothing was loaded
     * @param hostName
     * @return
     */
    public String getRecordsFor(String hostName){
    	if (! loaded) return "";
    	if(hostName == null) return "";
        
        // Names were stored lower-cased, so the lookup ignores case: "Content-Type" and
        // "content-type" find the same list.
        List<String> l = recordsByHost.get(hostName.toLowerCase());
        if (l == null) return "";
        return FileUtils2.join(l);
    }
    
    /**
     * @param url
     * @param doNotCareAboutCERT_VERIFICATION
     */
    public void query(String url, boolean doNotCareAboutCERT_VERIFICATION){
    	
        String hostName = "";
        loaded = false;
        errorMessage = null;
    	try {
    		String targetUrl = url;
    		if(doNotCareAboutCERT_VERIFICATION) {
    			targetUrl = FileUtils2.withoutCertVerification(url);
    		}
			// The host is taken before fetching so the unknown-host message can include it; on a
			// malformed URL it stays "".
			hostName = new URL(targetUrl).getHost();
            Map<String, List<String>> table = new HttpFetcher().fetchHeaders(targetUrl);
            recordsByHost = new HashMap<>(table.size());
            Iterator<String> domains = table.keySet().iterator();
            List<String> l;
            while (domains.hasNext()) {
            	String key = domains.next();
            	// Skipped because toLowerCase on a null key would throw.
            	if(key == null) continue;
            	l = table.get(key);
            	recordsByHost.put(key.toLowerCase(), l);
            	System.out.println(key + StringDecoder.decode("") + FileUtils2.join(l));
            }
            // Must come before the getRecordsFor call below, which returns "" while loaded is
            // false.
            loaded = true;
            // The status code is read from the loaded records
            String rawdata = getRecordsFor(StringDecoder.decode(""));
            // RESULT_NONE is passed as the fallback, and in that case errorMessage becomes ""
            // rather than null.
            status = FileUtils2.parseInt(rawdata, RESULT_NONE);
    		if(status == RESULT_NONE){
                errorMessage = "";
    		}
		} catch (MalformedURLException e) {
			// These four exceptions subclass IOException, so their handlers must precede the
			// IOException one or the code won't compile.
			status = ERROR_MALFORMED_URL;
			errorMessage = StringDecoder.decode("") + url + StringDecoder.decode("");
		} catch (UnknownHostException e) {
			status = ERROR_UNKNOWN_HOST;
			errorMessage = StringDecoder.decode("") + hostName;
		} catch (ConnectException e) {
			status = ERROR_CONNECT;
			errorMessage = "";
		} catch(SSLHandshakeException e){
			status = ERROR_SSL_HANDSHAKE;
			errorMessage = StringDecoder.decode("") + e.getMessage();
		} catch (IOException e) {
			status = ERROR_IO;
			errorMessage = e.getMessage();
		} catch (IllegalArgumentException e){
			status = ERROR_ILLEGAL_ARGUMENT;
			errorMessage = e.getMessage();
		} catch (Throwable e){
			// Catching Throwable means query never throws; anything unexpected becomes
			// ERROR_UNKNOWN (-100).
			status = ERROR_UNKNOWN;
			errorMessage = e.getMessage();
		}
    }
    
    
    public void load(String httpUrl) throws ErrorCodeException {
    	query(httpUrl, false);
    }
    
    public String getRecordList() {
        return getRecordsFor(StringDecoder.decode(""));
	}

    /**
     * Returns the records stored under the empty key
     */
    public String getDefaultRecords() {
        // Passes the literal "" key, which lower-casing leaves unchanged.
        return getRecordsFor("");
    }

    
    /**
     * Before any query this is the int default 0.
     */
    public int getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
