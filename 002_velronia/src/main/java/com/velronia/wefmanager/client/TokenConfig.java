package com.velronia.wefmanager.client;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileCipher2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.net.URL;

import unnamed.StringDecoder;

/**
 *
 * 	Parses and builds an encrypted token that holds the creation time, the
 * base URL, the application path and the token value. Tokens older than
 * 30 minutes are marked as expired.
 *
 */


public class TokenConfig extends UrlBuilder {
	protected boolean expired;
	protected boolean loaded = false;
	/** The creation time the token is built with; null for the time it is built. */
	protected String timestamp;

	public void loadFromToken(String token) {
		try {
			if (token == null || token.length() < 10) {
				return;
			}

			// Breakdown the token
			token = FileCipher2.decryptWithPassword(token, "CHANGE_ME_TOKEN_PASSWORD");
			Tokenizer tok = new Tokenizer(token, StringDecoder.decode(""));
			long birthday = Long.parseLong(tok.getField(0));

			if (birthday < (System.currentTimeMillis() - 30 * 60 * 1000)) { // 30 minutes - milliseconds
				this.expired = true;
				PerfLog.logAt(20000, this, StringDecoder.decode(""));
				return;
			}

			String s = tok.getField(1);
			if (!s.endsWith("")) {
				StringBuilder sb = new StringBuilder(s);
				sb.append("");
				s = sb.toString();
			}
			this.setBaseUrl(new URL(s));
			this.setAppPath(tok.getField(2));
			this.setToken(tok.getField(3));
			this.loaded = true;
		} catch (Exception ioe) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ioe.getMessage());
		}
	}

	public String toToken() {

		// At the time of creation, use the current time . . .
		String s = (this.timestamp != null ? this.timestamp : "" + System.currentTimeMillis()) + StringDecoder.decode("") +
		this.getBaseUrl() + StringDecoder.decode("") +
		this.getAppPath() + StringDecoder.decode("") + this.getToken();

		try {
			return FileCipher2.encryptWithPassword(s, "CHANGE_ME_TOKEN_PASSWORD");
		} catch (ErrorCodeException ece) {
			return "";
		}
	}

	public TokenConfig() {
		this.expired = false;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean isExpired() {
		return this.expired;
	}
}
