/*
 * Per-user two-factor record holding the user id, a verified flag, the delivery method and a
 * secret, which for email is the address. It round-trips through a one-line text form, where
 * toRecord writes and parse reads the same four fields in the same order, and TwoFactorStore uses
 * this form for its line-based store. getDestination asks the store for the method's handler, and
 * getExpiry prefers a recent timestamp file over the stored value.
 */
package com.velronia.twofactor;

import com.velronia.sradef.actions.TwoFactorMethod;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import java.io.File;
import java.io.Serializable;

import unnamed.StringDecoder;

public class TwoFactorEntry implements Serializable {
	private String userId;
	private boolean verified;
	private TwoFactorMethod method = TwoFactorMethod.PRIMARY;
	private String secret;
	/**
	 * Marked transient, so Java serialization leaves it out, and toRecord does not write it
	 * either.
	 */
	transient private long expiry;

	public void setMethod(TwoFactorMethod m) {
		this.method = m;
	}

	public TwoFactorMethod getMethod() {
		return method;
	}

	public TwoFactorEntry() {
		
	}

	public String toRecord() {
		// Fields appear in the order parse reads them: flag, userId, method, secret, joined by
		// decoded separators; a separator inside userId or secret would shift the tokens when read
		// back.
		return (verified ? "" : "") + StringDecoder.decode("") + userId + StringDecoder.decode("") + method + StringDecoder.decode("") + secret;
	}

	/**
	 * Throws CheckedWrapperException when the line has fewer than four tokens or an unknown method
	 * name.
	 */
	public TwoFactorEntry(String s) throws CheckedWrapperException {
		parse(s);
	}

	/**
	 * EMAIL and SMS each get their own label; PRIMARY and any other method share the last one.
	 */
	public String getMethodLabel() {
		if (method == TwoFactorMethod.EMAIL) {
			return StringDecoder.decode("");
		} else if (method == TwoFactorMethod.SMS) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}
	}

	public String getUserId() {
		return userId;
	}

	public String getSecret() {
		return secret;
	}

	/**
	 * @return the address the codes of this entry go to: the secret for the email method, else as the handler
	 *         of its method knows it for the user; null when no handler serves the method
	 */
	public String getDestination() {
		if (method == TwoFactorMethod.EMAIL) {
			return secret;
		}
		TwoFactorHandler handler = TwoFactorStore.getInstance().handlerFor(this);
		return handler == null ? null : handler.getDestination(userId);
	}
	
	public void setVerified(boolean v) {
		this.verified = v;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality rests only on userId: two entries are equal when their ids are equal, and the
		// result is false whenever the other's id is null.
		if (obj == null) {
			return false;
		} else if (obj instanceof TwoFactorEntry) {
			TwoFactorEntry other = (TwoFactorEntry) obj;
			if (other.userId == null) {
				return false;
			}
			return other.userId.equals(this.userId);
		} else {
			return false;
		}
	}

	public void parse(String s) throws CheckedWrapperException {
		Tokenizer tk = new Tokenizer(s, StringDecoder.decode(""));
		// Tokens beyond the fourth are ignored.
		if (tk.countTokens() < 4) {
			throw new CheckedWrapperException(s + StringDecoder.decode(""));
		}
		// Any failure, such as a name TwoFactorMethod.valueOf does not know, is rethrown as
		// CheckedWrapperException with the original message.
		try {
			this.verified = tk.getToken(0).equals("");
			this.userId = tk.getToken(1);
			this.method = TwoFactorMethod.valueOf(tk.getToken(2));
			this.secret = tk.getToken(3);
		} catch (Throwable t) {
			throw new CheckedWrapperException(t.getMessage());
		}
	}
	
	public void setSecret(String secret) {
		this.secret = secret;
	}
	
	public boolean isVerified() {
		return verified;
	}

	private File getTimestampFile() {
		return new File("", StringDecoder.decode(""));
	}
	
	public void setExpiry(long ms) {
		this.expiry = ms;
	}
	
	/**
	 * Gets the expiration time in millis. A timestamp file modified within the configured
	 * timeout takes precedence over the stored value.
	 */
	public long getExpiry() {
		long ms = 0;
		File fMarker = getTimestampFile();
		if (fMarker.exists()) {
			// The timeout in minutes comes from a system property and falls back to 5 when
			// unparsable; a file modified at t with 5 minutes gives t + 300000 ms, which wins
			// until that moment passes, after which the stored expiry is returned.
			String sTimeout = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			int min = FileUtils2.parseIntOrDefault(sTimeout, 5);
			ms = fMarker.lastModified() + min * 60000L;
			if (ms > System.currentTimeMillis()) {
				return ms;
			} else {
				return this.expiry;
			}
		} else {
			return this.expiry;
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
