/*
 * Issues and checks time-limited tokens: newToken encodes the current time plus decoded text
 * through FileEncryptor2, and isValid decodes the token, splits it into two parts and accepts it
 * while its timestamp lies within timeoutSeconds of now.
 */
package com.velronia.auth;

import com.velronia.errors.AppException;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import strings.StringDecoder;

public class SessionToken {

	/**
	 * Validity window in seconds; isValid multiplies it by 1000 in int arithmetic, so values up to
	 * 2147483 keep the window positive.
	 */
	private int timeoutSeconds = 300;
	
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}
	public String newToken() {
		try {
			String plain = System.currentTimeMillis() + StringDecoder.decode("") + StringDecoder.decode("");
			return FileEncryptor2.encodeString(plain);	
		} catch (AppException ex) {
			Logger2.log(40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		// Returns null when encoding fails; the cause is only logged.
		return null;
	}
	
	public boolean isValid(String token) {
		try {
			token = FileEncryptor2.decodeString(token);
			Tokenizer st = new Tokenizer(token, StringDecoder.decode(""));
			// Exactly two parts are required: the timestamp and the part compared below.
			if (st.countTokens() != 2) {
				return false;
			}
			// An unparsable timestamp becomes 0, far outside the window, so the token is rejected.
			long when = FileUtils2.parseLong(st.getToken(0), 0);
			String nonce = st.getToken(1);
			if (!nonce.equals(StringDecoder.decode(""))) {
				return false;
			}
			// Absolute difference, so a timestamp ahead of this clock is accepted by the same
			// margin. Example: the default 300 gives 300000 ms; a token 299 s old passes, one 300
			// s old fails.
			if (Math.abs(System.currentTimeMillis() - when) < (timeoutSeconds * 1000)) {
				return true;
			}
		} catch (AppException ex) {
			return false;
		}
		return false;
	}
}
