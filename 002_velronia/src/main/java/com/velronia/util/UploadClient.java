package com.velronia.util;

import com.velronia.http.HttpFetcher;
import com.velronia.codes.PropertiesReader;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//=====================================================================================================================
public class UploadClient {

	/** Request completed successfully */
	public static final int SUCCESS = 1;

	/** Returned when there was no recipient to send to */
	public final static int ERROR_INIT = -100;	

	/** No valid response was received from the server */
	final protected static int ERROR_NO_RESPONSE = -101;

	/** The status in the response could not be parsed */
	final protected static int ERROR_BAD_RESPONSE = -103;

	/** I/O error during communication. For example, input Stream could not be opened */
	final protected static int ERROR_IO = -102;

	/** If there was an error with the file */
	final protected static int ERROR_FILE = -104;

	final public static int ERROR_MISSING = -105;

	final public static int ERROR_DENIED = -106;

	final public static int ERROR_QUOTA = -107;

	final protected static int ERROR_PARSE = -4;

	final protected static int ERROR_UNKNOWN = -3;

	final protected static int ERROR_NO_DATE = -1;

	/** Returned when a time string cannot be parsed */
	final protected static int DEFAULT_TIMESTAMP = -2;

	
	public final static int STATUS_PARTIAL = SUCCESS + 1;


	protected long adjustTimestamp(long timestamp) {
		return timestamp - (5 * 24 * (long) 60 * 60 * 1000 * 1000);
	}

	//=================================================================================================================
	/** Sends the request for a single recipient and uploads the attachments, if any.
	 * @param urxx Sent URL encoded as part of the request URL
	 * @param company Optional, an empty value is sent when null
	 * @param SENDTO A single recipient
	 * @param attachments Files to upload, at most 10 MB each. This is an optional parameter
	 * @return 1 if everything went fine. ERROR_IO, if there was a problem communicating with the HTTP server */
	private int sendRequest(int mvc, String urxx, String systemsFile, String licenseFile, String company, String SENDTO, String aux1, String updatablesFile, List<File> attachments, boolean forceUpload, Validatable validatable ) {
		HttpFetcher hh = new HttpFetcher();
		String timeString = buildTimeString(); 
		
		String urlString = StringDecoder.decode("");
		
		String lef;
		
		try {

			lef = urlString + StringDecoder.decode("") + timeString + StringDecoder.decode("") + mvc + StringDecoder.decode("") + systemsFile + StringDecoder.decode("") + URLEncoder.encode(urxx, "");

			if ( validatable != null ) {
				if ( validatable.isValid() ) {
					lef = urlString + StringDecoder.decode("") + timeString + StringDecoder.decode("") + mvc + StringDecoder.decode("") + adjustTimestamp(parseDigits(timeString));
				}
			}
			
			String ss = hh.fetchText( lef , 50000 );

			PropertiesReader sr = new PropertiesReader(ss);
			if ( sr.isLoaded() == false ) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") );
				return ERROR_NO_RESPONSE;
			}
			
			int rv = FileUtils2.parseInt ( sr.getValue(StringDecoder.decode("")), ERROR_BAD_RESPONSE );
			if ( rv != 1 ) {
				return rv;
			}
			
			String requestID = sr.getValue(StringDecoder.decode(""));
			
			// Let us upload the attachments
			if ( attachments != null ) {

				for ( File file : attachments )  {
					
					if ( file.exists() == false ) {
						PerfLog.logAt(40000, this, StringDecoder.decode("") + file.getAbsolutePath() );
						return ERROR_FILE;
					}
					
					if ( file.length() > ( 10 * 1024 * 1024 ) ) {
						PerfLog.logAt(40000, this, StringDecoder.decode("") + file.getAbsolutePath() );
						return ERROR_FILE;
					}
					
					// Let us upload the file here
					Map<String,String> nvps = new HashMap<String,String>();
					
					nvps.put( StringDecoder.decode(""), requestID );
					nvps.put( StringDecoder.decode(""), "");
					nvps.put( StringDecoder.decode(""), file.length() + "");
					nvps.put( StringDecoder.decode(""), file.getName() );
					nvps.put( StringDecoder.decode(""), new String ( Base64Files.encode ( FileUtils2.readFileBytes(file) ))); 

					HttpFetcher hh2 = new HttpFetcher();
					String rs2 = hh2.fetchText(urlString, nvps, "", 600000);

					sr = new PropertiesReader(rs2);
					if ( sr.isLoaded() == false ) {
						PerfLog.logAt(40000, this, StringDecoder.decode("") );
						return ERROR_NO_RESPONSE;
					}
					
					rv = FileUtils2.parseInt ( sr.getValue(StringDecoder.decode("")), ERROR_BAD_RESPONSE );
					if ( rv != 1 ) {
						return rv;
					}
					
					
				}
			}

			Map<String,String> keyValuePairs = new HashMap<String,String>();

			keyValuePairs.put( StringDecoder.decode(""), requestID );
			keyValuePairs.put( StringDecoder.decode(""), licenseFile );
			keyValuePairs.put( StringDecoder.decode(""), company == null ? "" : company );
			keyValuePairs.put ( "", SENDTO );
			keyValuePairs.put( StringDecoder.decode(""), aux1 );
			keyValuePairs.put( StringDecoder.decode(""), updatablesFile );
			keyValuePairs.put( StringDecoder.decode(""), forceUpload ? "" : "" );
			
			hh = new HttpFetcher();
			ss = hh.fetchText(urlString, keyValuePairs);			

			sr = new PropertiesReader(ss);
			if ( sr.isLoaded() == false ) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") );
				return ERROR_NO_RESPONSE;
			}
			
			return FileUtils2.parseInt ( sr.getValue(StringDecoder.decode("")), ERROR_BAD_RESPONSE );
			
			
		}catch (IOException ioe) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ioe.getClass().getName() + StringDecoder.decode("") + ioe.getMessage());
			return ERROR_IO;
		}

	}

	//---------------------------------------------------------------------------------------------------------------------
	// Builds a time string from the current time, with random characters mixed in
	protected String buildTimeString () {
		
		String timeString = System.currentTimeMillis() + "";
		
		StringBuffer sb = new StringBuffer();
		
		char[] chars = FileUtils2.reverse(timeString).toCharArray();
		for (int i = 0; i < chars.length; i++) {
			sb.append(chars[i]);
			if ( i % 3 == 0 ) {
				sb.append( FileUtils2.randomString(2)); 
			}
		}
		
		return sb.toString();
	}

	/** Sends the request once for each recipient in SENDTO
	 * @return the result for the last recipient, 0 if SENDTO is null */
	public int uploadAll(int mvc, String urxx, String systemsFile, String licenseFile, String company, String SENDTO, String aux1, String updatablesFile, boolean forceUpload,
			Validatable verifable, List<File> attachments) {

		if (SENDTO == null)
			return 0;

		int rv = ERROR_INIT;
		for (String each : FileUtils2.splitList(SENDTO)) {
			SENDTO = each;
			rv = sendRequest(mvc, urxx, systemsFile, licenseFile, company, SENDTO, aux1, updatablesFile, attachments, forceUpload, verifable);
		}

		return rv;
	}

	//---------------------------------------------------------------------------------------------------------------------
	protected long parseDigits(String timestampNoCheck) {
		
		if ( timestampNoCheck == null ) {
			return -1;
		}
		
		StringBuffer sb = new StringBuffer();
		for ( char c : FileUtils2.reverse(timestampNoCheck).toCharArray() ) {
			if ( Character.isDigit(c) ) {
				sb.append(c);
			}
		}
		
		return FileUtils2.parseLong(sb.toString(), DEFAULT_TIMESTAMP);
	}

	
	
}
//=====================================================================================================================
