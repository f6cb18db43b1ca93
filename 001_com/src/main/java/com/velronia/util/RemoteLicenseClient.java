/*
 * Sends license details to a remote server in up to three HTTP steps and returns an integer
 * status. First, sendRequest fetches a URL that carries a time-based token and the request type.
 * It also carries either the version and the URL-encoded bin value or, when the verifier is valid,
 * a shifted number taken from the token. The XML reply must report STATUS_OK and gives a value
 * that every later post reuses. Next, each file is posted on its own. Last, a post with the
 * license, product, organization and contact fields returns the final status. submit runs this
 * once for each product value split from its argument.
 */
package com.velronia.util;

import com.velronia.http.HttpFetcher;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

/**
 * Submit license key to the server
 */
public class RemoteLicenseClient {
	public static final int STATUS_OK		= 1;
	public static final int STATUS_WARNING	= 2;
	
	protected static final int ERROR_SERVER		= -103;
	
	/**
	 * An IOException occured on the client side, was unable to reach the remote server
	 */
	protected static final int ERROR_NETWORK	= -102;
	
	/**
	 * The response received from the remote server could not be loaded
	 */
	protected static final int ERROR_INVALID_RESPONSE	= -101;
	
	protected static final int ERROR_GENERIC 	= -1;
	
	/**
	 * A value could not be parsed
	 */
	protected static final int ERROR_PARSE		= -2;
	
	protected static final int ERROR_CHECKSUM	= -3;
	
	protected static final int ERROR_TIMEOUT	= -4;
	
	/**
	 * A file that was supposed to be submitted was missing or too large
	 */
	protected static final int ERROR_FILE		= -104;
	
	public static final int ERROR_UNKNOWN_PRODUCT	= -100;
	
	public static final int ERROR_RATE_LIMIT	= -105;
	
	public static final int ERROR_QUOTA			= -106;
	
	public static final int ERROR_EXPIRED		= -107;
	
	/**
	 * Adds the output of randomString(2) after each character at index 0, 3, 6 and so on of the
	 * scrambled clock. For example, a 13-character scrambled string gets insertions at 0, 3, 6, 9
	 * and 12, which gives 23 characters.
	 */
	protected String createToken () {
		String timeString = "" + System.currentTimeMillis ();
		StringBuffer token = new StringBuffer (); 
		char[] chars = FileUtils2.scramble (timeString).toCharArray ();
		for (int x=0; x<chars.length; x++) {
			token.append (chars[x]);
			if (x%3 == 0) token.append (FileUtils2.randomString (2));
		}
		return token.toString ();
	}


	protected long adjustTimestamp (long token) {
		// Subtracts a fixed 432,000,000,000 ms, which is 5,000 days, from the value.
		return token - 432000000000L;
	}

	
	private int sendRequest (int requestType, String bin, String ver, String lic, String multi, String product, String organization, String contact, List<File> files, boolean previewVersion, Checkable verifier) {
		HttpFetcher http = new HttpFetcher ();
		String token = createToken ();
		String urlString = StringDecoder.decode ("");
		try {
			String ram = urlString + StringDecoder.decode ("") + token + StringDecoder.decode ("") + requestType + StringDecoder.decode ("") + ver + StringDecoder.decode ("") + URLEncoder.encode (bin, ""); 
			// With a valid verifier, the version and bin parameters are left out. The URL instead
			// carries the token's digits, passed through parseDigits and then adjustTimestamp.
			if(verifier != null && verifier.isValid ())
				ram = urlString + StringDecoder.decode ("") + token + StringDecoder.decode ("") + requestType + StringDecoder.decode ("") + adjustTimestamp (parseDigits (token)); 						
						
			String resString = http.fetchText (ram, 50000);
			XmlSettings xml = new XmlSettings (resString);
			if (!xml.isLoaded ()) {
				Logger2.log (40000, this, StringDecoder.decode (""));
				return ERROR_INVALID_RESPONSE;
			}
			// A missing or unparsable status value falls back to ERROR_SERVER.
			int status = FileUtils2.parseInt (xml.getValue (StringDecoder.decode ("")), ERROR_SERVER);
			if (status != STATUS_OK) return status;
			String ram2 = xml.getValue (StringDecoder.decode (""));
			if (files != null) {
				for (Iterator fileIterator = files.iterator (); fileIterator.hasNext (); ) {
					File file 					= (File) fileIterator.next ();
					if (!file.exists ()) {
						Logger2.log (40000, this, StringDecoder.decode ("") + file.getAbsolutePath ());
						return ERROR_FILE;		
					}
					
					// A missing file or one larger than 10,485,760 bytes (10 MiB) ends the whole
					// request with ERROR_FILE. Files earlier in the list have already been
					// uploaded by then.
					final long maxFileSize = 10485760;
					if (file.length () > maxFileSize) {
						Logger2.log (40000, this, StringDecoder.decode ("") + file.getAbsolutePath ());
						return ERROR_FILE;		
					}					
					HashMap params = new HashMap ();										
					params.put (StringDecoder.decode (""), ram2);
					params.put (StringDecoder.decode (""), "");
					params.put (StringDecoder.decode (""), file.length () + "");
					params.put (StringDecoder.decode (""), file.getName ());
					// The whole file is read into memory and sent as a single form field after
					// ByteEncoder encodes it.
					params.put (StringDecoder.decode (""), new String (ByteEncoder.encode (FileUtils2.readBytes (file))));
					HttpFetcher httpX = new HttpFetcher ();
					resString = httpX.fetchText (urlString, params, "", 600000);

					xml = new XmlSettings (resString);
					if (!xml.isLoaded ()) {
						Logger2.log (40000, this, StringDecoder.decode (""));			
						return ERROR_INVALID_RESPONSE;
					}
					status = FileUtils2.parseInt (xml.getValue (StringDecoder.decode ("")), ERROR_SERVER);
					if (status != STATUS_OK) return status;					

				}
			}
			Map params = new HashMap ();										
			params.put (StringDecoder.decode (""), ram2);
			params.put (StringDecoder.decode (""), lic);
			// A null multi value is sent as an empty string, while every other field is passed as
			// given.
			params.put (StringDecoder.decode (""), multi == null ? "" : multi);
			params.put ("", product);
			params.put (StringDecoder.decode (""), organization);
			params.put (StringDecoder.decode (""), contact);
			params.put (StringDecoder.decode (""), previewVersion ? "" : "");


			HttpFetcher http2 = new HttpFetcher ();
			resString = http2.fetchText (urlString, params);
			xml = new XmlSettings (resString);
			if (!xml.isLoaded ()) {
				Logger2.log (40000, this, StringDecoder.decode (""));			
				return ERROR_INVALID_RESPONSE;
			}
			status = FileUtils2.parseInt (xml.getValue (StringDecoder.decode ("")), ERROR_SERVER);
			return status;			
			
		} catch (IOException io) {
			Logger2.log (40000, this, StringDecoder.decode ("") + io.getClass ().getName () + StringDecoder.decode ("") + io.getMessage ());			
			return ERROR_NETWORK;
		} 		
	}
	
	public int submit (int requestType, String bin, String ver, String lic, String multi, String product, String organization, String contact, boolean previewVersion, Checkable verifier, List<File> files) {
		// A null product returns 0, which matches none of the status or error constants.
		if (product == null) return 0;
		
		int status = ERROR_UNKNOWN_PRODUCT; 
		// Only the last product's status is returned, because each earlier status is overwritten.
		// If the split yields no values, ERROR_UNKNOWN_PRODUCT is returned.
		for (Iterator productIter = FileUtils2.splitValues (product).iterator (); productIter.hasNext (); ) {
			product 				= (String) productIter.next ();
			status 	= this.sendRequest (requestType, bin, ver, lic, multi, product, organization, contact, files, previewVersion, verifier);
		}
		return status;
	}
	

	/**
	 * Keeps only the digit characters of the scrambled phrase and parses them as a long. It
	 * returns -1 for a null phrase and passes ERROR_PARSE (-2) as the fallback value.
	 */
	protected long parseDigits (String phrase) {
		if (phrase == null) return -1;
		StringBuffer parsed = new StringBuffer ();
		char[] chars = FileUtils2.scramble (phrase).toCharArray ();
		for (char c: chars) 
			if (Character.isDigit (c)) parsed.append (c);
		return FileUtils2.parseLong (parsed.toString (), ERROR_PARSE);
	}
}
