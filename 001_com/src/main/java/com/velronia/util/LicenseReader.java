/*
 * Builds a license text from a serial, a user count, a company, the local host name and an app id
 * through LicenseWriter, and can encode its UTF-8 bytes with ByteEncoder. parseKey goes the other
 * way: it decodes the key, loads it into XmlSettings and copies each field into buffers the caller
 * supplies. The shared field-name constants tie the two together, so renaming one changes both the
 * writing and the reading side.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.LicenseWriter;
import com.velronia.lookup.XmlSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LicenseReader	{

	private static final String	SERIAL_FIELD		= "serialNum";
	private static final String HOST_FIELD			= "hostName";
	private static final String	USER_COUNT_FIELD	= "userCount";
	private static final String	APP_ID_FIELD		= "appId";
	private static final String	COMPANY_FIELD		= "company";
	
	public LicenseReader ()	{
	}
	
	/**
	 * Returns an empty string when the XML cannot be produced.
	 */
	public String buildKey(String company, String serial, int numUsers, int appId, boolean encrypy) {
		LicenseWriter lw = new LicenseWriter(StringDecoder.decode(""));
		lw.addValue(SERIAL_FIELD, serial);
		lw.addInt(USER_COUNT_FIELD, numUsers);
		lw.addText(COMPANY_FIELD, company);
		lw.addValue(HOST_FIELD, NetworkUtils.getHostName2());
		lw.addInt(APP_ID_FIELD, appId);
		try {
			String xml2write = lw.toXml();
			if (encrypy)
				// Encode license key
				return new String (ByteEncoder.encode(xml2write.getBytes("UTF-8")));
			return xml2write;
		} catch (IOException e) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
		}

		return "";
	}

	/**
	 * Returns 1 on success, -1 if the settings do not load, -2 for an unsupported encoding and -3
	 * for any other failure, including a null key. Values are appended to the buffers, never
	 * replacing their contents, so reused buffers keep adding on.
	 */
	public int parseKey(String key, StringBuffer company, StringBuffer serial, StringBuffer domain, StringBuffer userCount, StringBuffer appId)	{
		try	{
			key = new String(ByteEncoder.decode(key.toCharArray()), "UTF-8");
			XmlSettings xset = new XmlSettings(key);
			if (!xset.isLoaded())
				return-1;
			serial.append(xset.getValue(SERIAL_FIELD));
			company.append(xset.getValue(COMPANY_FIELD));
			userCount.append(xset.getValue(USER_COUNT_FIELD));
			appId.append(xset.getValue(APP_ID_FIELD));
			domain.append(xset.getValue(HOST_FIELD));
			return 1;
		}
		catch (UnsupportedEncodingException ex)	{
			return -2;
		}
		catch (Throwable ex)	{
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(ex.getMessage()).toString());
			return -3;
		}
		
	}

}
