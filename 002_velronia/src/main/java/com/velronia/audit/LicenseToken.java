/*
 * Carries a key, an edition and a max-users count. A token is either built from those values, in
 * which case it is valid only when max users is positive, or parsed from an encoded, encrypted
 * string. createToken encrypts and encodes the fields, together with an expiry time, in the order
 * the parsing constructor reads them.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.util.FileCipher2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

public class LicenseToken {
	private String key;
	private int edition;

	public int getEdition() {
		return edition;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}

	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}

	private int maxUsers;
	private boolean valid;

	public String getKey() {
		return key;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * AdminManager.authenticate passes the role or a negative failure code as maxUsers1.
	 */
	public LicenseToken(String key1, int maxUsers1, int edition1) {
		this.maxUsers = maxUsers1;
		this.edition = edition1;
		this.key = key1;
		setValid(maxUsers1 > 0);
	}

	/**
	 * Decodes the text, decrypts it and splits it on '|' into key, edition, max users and expiry.
	 * Any failure becomes CheckedWrapperException. valid is never set here, so it keeps its
	 * default of false.
	 */
	public LicenseToken(String value) throws CheckedWrapperException {
		if (value == null || value.isEmpty()) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
		try {
			value = FileUtils2.decode(value);
			value = FileCipher2.decryptText(value);
			final Tokenizer t = new Tokenizer(value, '|', true);
			key = t.getToken(0);
			edition = t.getInt(1, 0);
			maxUsers = t.getInt(2, 0);
			long expiry = t.getLong(3, 10);
			// Only a positive expiry is checked. Zero or a negative value means the token never
			// expires.
			if (expiry > 0) {
				if (expiry < System.currentTimeMillis()) {
					throw new CheckedWrapperException(StringDecoder.decode(""));
				}
			}
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this,
					StringDecoder.decode("") + e.getMessage());
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
	}

	/**
	 * Encrypts first, then encodes, the reverse of the parsing constructor's order. Returns null
	 * after logging when the cipher fails.
	 */
	public String createToken(long expiryMillis) {
		String key = this.key +
				StringDecoder.decode("") + edition +
				StringDecoder.decode("") + maxUsers +
				StringDecoder.decode("") + expiryMillis;
		String ks = null;
		try {
			ks = FileCipher2.encryptText(key);
			return FileUtils2.encode(ks);
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this,
					StringDecoder.decode("") + e.getMessage(), e);
		}
		return null;
	}

	public int getMaxUsers() {
		return maxUsers;
	}
}
