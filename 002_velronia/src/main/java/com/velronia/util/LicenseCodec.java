package com.velronia.util;

import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import unnamed.Strings;

/**
 * Creates and parses license strings.
 * 
 */
public class LicenseCodec {

	private final static String USER_COUNT_KEY="userCount";
	private final static String APP_ID_KEY="appId";
	private final static String SERIAL_NUM_KEY="serialNum";
	private final static String COMPANY_KEY="company";
	private final static String HOST_NAME_KEY="hostName";
	
	/**
	 * Creates a new license string. The license string carries the name of the local host 
	 * on which this method is invoked. 
	 * 
	 * @param company Company name 
	 * @param serialNum Serial number
	 * @param userCount Number of users licensed
	 * @param appId Application ID
	 * @param encode If true, then encode the output before return
	 * @return New license string, or an empty string on failure
	 */
	public String createLicenseString (String company, String serialNum, int userCount, int appId, boolean encode) {
		PropertiesWriter pw = new PropertiesWriter(Strings.decode(""));

		pw.addTextElement(SERIAL_NUM_KEY, serialNum);
		pw.addLong(USER_COUNT_KEY, userCount);
		pw.addCDataElement(COMPANY_KEY, company);
		pw.addTextElement(HOST_NAME_KEY, NetworkAddresses.getLocalHostName());
		pw.addLong(APP_ID_KEY, appId);
		try {
			String licString = pw.toXmlString();
			
			if (encode) {
				return new String(Base64Files.encode(licString.getBytes("UTF-8")));
			} else {
				return licString;
			}
		} catch (IOException ex) {
			PerfLog.logAt (40000, this, Strings.decode("") + ex.getMessage());
		}
		return "";
	}

	/**
	 * Parse the license and extract the license attributes from the given string. 
	 * @param licString Encoded license string
	 * @param company StringBuffer to hold the parsed company name
	 * @param serialNum StringBuffer to hold the parsed serial number
	 * @param host StringBuffer to hold the parsed host name
	 * @param userCount StringBuffer to hold the parsed user count
	 * @param appId StringBuffer to hold the parsed application id 
	 * @return -1 if the license could not be parsed, -2 if UTF-8 is not supported,
	 * -3 when an error occurred during parsing, 1 on success
	 */
	public int parseLicense (String licString, StringBuffer company, StringBuffer serialNum, StringBuffer host, StringBuffer userCount, StringBuffer appId) {
		try {
			byte[] encodedBytes = Base64Files.decode (licString.toCharArray());
			String licDecoded = new String (encodedBytes, "UTF-8");
			
			PropertiesReader props = new PropertiesReader (licDecoded);
			
			if (!props.isLoaded()) {
				return -1;
			}
			
			serialNum.append (props.getValue(SERIAL_NUM_KEY));
			company.append (props.getValue(COMPANY_KEY));
			userCount.append (props.getValue(USER_COUNT_KEY));
			appId.append (props.getValue(APP_ID_KEY));
			host.append (props.getValue(HOST_NAME_KEY));
			
			return 1;
		} catch (UnsupportedEncodingException ex) {
			return -2;
		} catch (Throwable t) {
			PerfLog.logAt (40000, this, Strings.decode("") + t.getMessage());
			return -3;
		}
	}
	
}
