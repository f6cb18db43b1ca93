/*
 * Reads and writes an encrypted license key holding a millisecond creation time, base URL, app
 * path and token, which pass through UrlBuilder's setters and getters. createLicenseKey joins the
 * current time and those three values in the order parseLicense reads them as tokens 0 to 3, then
 * encrypts the result.
 */
package com.velronia.wefmanager.client;

import com.velronia.errors.AppException;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.net.URL;

import unnamed.StringDecoder;

public class LicenseChecker extends UrlBuilder {
	
	protected boolean valid = false;
	protected boolean expired = false;

	public boolean isExpired() {
		return expired;
	}

	public boolean isValid() {
    return valid;
  }

	
	public void parseLicense (String key ) {
		try {
			if( key == null || key.length() < 10)
				return;

			// Decode the key
			key = FileEncryptor2.decryptText(key, "ENCRYPTION_KEY_PLACEHOLDER");
			
			Tokenizer tokenizer = new Tokenizer(key, StringDecoder.decode(""));
			long time = Long.parseLong(tokenizer.getToken(0));
			// The cutoff is now minus 1,800,000 ms: at now = 10,000,000 any key stamped before
			// 8,200,000 is marked expired.
			long now30 = System.currentTimeMillis() - ((long)1000*60*30);
			if( time < now30 ){
				expired = true;
					Logger2.log (20000, this, StringDecoder.decode(""));
				return ;
			}
			
			String url = tokenizer.getToken(1);
			if (! url.endsWith("")) {
			  url += "";
			}
			setBaseUrl(new URL(url));
			setAppPath(tokenizer.getToken(2));
			setToken(tokenizer.getToken(3));
			valid = true;
		} catch (Exception ex) {
		  // A failure such as a non-numeric time or a malformed URL is logged here and does not
		  // set valid.
		  Logger2.log (40000, this, StringDecoder.decode("") +ex.getMessage());
		}
	}
	
	public String createLicenseKey () {
		String s = System.currentTimeMillis() +StringDecoder.decode("") + getBaseUrl() + StringDecoder.decode("") + getAppPath() + StringDecoder.decode("") + getToken();
		
		try {
			s = FileEncryptor2.encryptString (s, "ENCRYPTION_KEY_PLACEHOLDER");
			return s;
		} catch (AppException e) {
			return "";
		}
	}
	
	
}
