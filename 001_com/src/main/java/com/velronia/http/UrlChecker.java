package com.velronia.http;

import com.velronia.errors.AppException;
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

/**
 * 
 * Class for examining details of a URL.
 * 
 */

public class UrlChecker {

	/**
	 * Indicates that no response code was found.
	 */
	public static final int NOT_FOUND = -1;
	
	/**
	 * Indicates that hostname in the URL was not found.
	 */
	public static final int UNKNOWN_HOST = -2;
	
	/**
	 * Indicates that URL was malformed, likely a problem with the URL
	 */
	public static final int MALFORMED_URL = -3;
	
	/**
	 * Indicates that the connection could not be established.
	 */
	public static final int CONNECTION_TIMED_OUT = -4;
	
	/**
	 * Indicates a general I/O error.
	 */
	public static final int IO_ERROR = -5;
	
	/**
	 * Indicates an illegal argument.
	 */
	public static final int ILLEGAL_ARGUMENT	= -6;
	
	/**
	 * Could not complete the SSL handshake.
	 */
	public static final int SSL_HANDSHAKE_FAILED 	= -7;
	
	/**
	 * Indicates any other error.
	 */
	public static final int UNEXPECTED_ERROR	 		= -100;

	/**
	 * Any header information that may be helpful later.
	 */
	private Map<String, List<String>> headers;
	
	/**
	 * Whether the connection succeeded or failed.
	 */
	private boolean succeeded;
	
	/**
	 * The code as returned by the remote server.
	 */
	private int responseCode;
	
	/**
	 * Any error mesage that may help out.
	 */
	private String errorMessage;

	/**
	 * Check a URL. After calling this method, client can check details of the URL through
	 * one of the other methods in this class.
	 * 
	 * Errors are stored internally and need to be queried through getErrorMessage()
	 * and other methods.
	 * 
	 * @param sUrl The URL to check
	 * @see #getErrorMessage()
	 * @see #getResponseCode()
	 * @see #getStatusMessage()
	 * @see #getStatusHeader()
	 * @see #getLocation()
	 */
	public void checkUrl(String sUrl) throws AppException {
		checkUrl(sUrl, true);
	}
	
	/**
	 * Returns the message string, if any, as detemined for the exception.
	 * 
	 * @return null if no error was recorded or a string that
	 * represents the error.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Returns the status message header from the most recent HTTP response.
	 * 
	 * @return The header value, or an empty string if it is not available.
	 */
	public String getStatusMessage() {
		return getHeader(unnamed.L.m(""));
	}

	/**
	 * Returns the status header from the most recent HTTP response.
	 * 
	 * @return The header value, or an empty string if it is not available.
	 */
	public String getStatusHeader() {
		return getHeader(unnamed.L.m(""));
	}

	
	/**
	 * Returns the response code as found for the URL.
	 * 
	 * @return the response code, or one of the negative error codes of this class
	 * @see #getStatusMessage()
	 * @see #getLocation()
	 */
	public int getResponseCode() {	
		return responseCode;
	}


	
	/**
	 * Returns header from the HTTP response for a specified header. The header
	 * name is case insensitive.
	 * 
	 * @return 
	 * The header string returned by the host for the URL. Returns an 
	 * empty string if the check did not succeed, the name is null or the header
	 * is not found.
	 * 
	 * @see #getStatusMessage()
	 * @see #getLocation()
	 */
	public String getHeader(String name) {
		
		if (!succeeded) { return ""; }
		if (name == null) { return ""; }
		List<String> header = headers.get(name.toLowerCase());
		if (header == null) { return ""; }
		return FileUtils2.join(header);
	}
	
	/**
	 * Returns the location header from the most recent HTTP response. This method
	 * calls the getHeader() method, so the logic mentioned there is applied by 
	 * this method too.
	 * 
	 * @return The header string, if any, returned by the server
	 * @see #getHeader(String)
	 */
	public String getLocation() {
		return getHeader("location");
	}

	/**
	 * Queries the HTTP server for the headers of a URL, updates internal
	 * data that can be accessed through other methods 
	 * 
	 * @param sUrl the URL to check
	 * @param done whether the URL is normalized before use
	 */
	public void checkUrl(String sUrl, boolean done){
		
		String hostName = "";
		succeeded = false;
		errorMessage = null;
		
		try{		
			String target = done ? FileUtils2.normalizeUrl(sUrl) : sUrl;
			URL col = new URL(target);
			hostName = col.getHost();
			HttpFetcher fetcher = new HttpFetcher();			
			Map<String, List<String>> h = fetcher.fetchHeaders(target);
			Iterator<String> iter = h.keySet().iterator();
			headers = new HashMap<String, List<String>>(h.size());
			while(iter.hasNext()){
				String key = iter.next();
				if (key == null){
					continue;
				}
				
				List<String> value = h.get(key);
				headers.put(key.toLowerCase(), value);
				System.out.println(key + unnamed.L.m("") + FileUtils2.join(value));
			}
			succeeded = true;
			
			String sResponseCode = getHeader(unnamed.L.m(""));
			responseCode = FileUtils2.parseInt(sResponseCode, -1);
			
			if (responseCode == -1){
				errorMessage = "Unexpected error. xx-response-code header not found";
			}
			return;
		} catch (MalformedURLException me){
			responseCode = MALFORMED_URL;
			errorMessage = unnamed.L.m("") + sUrl + unnamed.L.m(""); 
			return;
		} catch (UnknownHostException he){
			responseCode = UNKNOWN_HOST;
			errorMessage = unnamed.L.m("") + hostName; 
			return;
		} catch (ConnectException connectException){
			responseCode = CONNECTION_TIMED_OUT;
			errorMessage = "Connection timed-out. Ensure a firewall is not blocking the connection.";
			return;
		} catch (SSLHandshakeException ssle){
			responseCode = SSL_HANDSHAKE_FAILED;
			errorMessage = unnamed.L.m("") + ssle.getMessage(); 
		} catch (IOException ie){
			// IOException should be the last exception, otherwise some other exception will
			// be overshadowed and not be printed.
			responseCode = IO_ERROR;
			errorMessage = ie.getMessage(); 
		} catch (IllegalArgumentException iae){
			responseCode = ILLEGAL_ARGUMENT;
			errorMessage = iae.getMessage();
		} catch (Throwable t){
			responseCode = UNEXPECTED_ERROR;
			errorMessage = t.getMessage();
		}
	}
}
