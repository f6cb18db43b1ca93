/*
 * Issues and checks short-lived tokens. createToken encrypts the current time joined with decoded
 * text through FileCipher2. isValid decrypts a token, requires exactly two parts with the expected
 * second part, and accepts it only while the embedded time is within timeoutSeconds of now.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * This class generates a timed token that is encrypted with FileCipher2.
 * 
 */
public class TimedToken {
	
	/**
	 * Default lifetime of 300 seconds; isValid converts it to milliseconds and compares it with
	 * the token's age.
	 */
	private int timeoutSeconds = 300 ; // 5 minutes;  

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	// -------------------------------------------------------------------------
	public String createToken() {
		String str = System.currentTimeMillis() + StringDecoder.decode("") + StringDecoder.decode("");
		try {
			return FileCipher2.encryptText(str);
		}
		catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, new StringBuilder(StringDecoder.decode(""))
					.append(e.getMessage()).toString());
			// An encryption failure is logged and reported as a null token rather than thrown.
			return null ;
		}
	}

	// -------------------------------------------------------------------------
	public boolean isValid(String token) {
		try {
			token = FileCipher2.decryptText(token) ;
			Tokenizer st = new Tokenizer(token, StringDecoder.decode("")) ;
			if (st.countTokens() != 2) {
				return false;				
			}
			long time = FileUtils2.parseTimestamp(st.getToken(0), 0) ;
			String s = st.getToken(1) ;
			if (!s.equals(StringDecoder.decode(""))) {
				return false;
			}
			
			// Age is an absolute difference, so a timestamp in the future is also judged by
			// distance; with the default 300, a token 299999 ms old passes and one 300000 ms old
			// fails.
			if (Math.abs(System.currentTimeMillis() - time) >= timeoutSeconds * 1000) {
				return false;
			}
		}
		catch (ErrorCodeException e) {
			// Any decryption or parsing failure counts as an invalid token.
			return false ;
		}
		return true ;
	}	
}
