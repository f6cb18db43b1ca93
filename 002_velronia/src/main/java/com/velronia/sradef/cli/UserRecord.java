package com.velronia.sradef.cli;

import com.velronia.errors.AppException;
import com.velronia.sradef.config.UserManager;
import com.velronia.util.FileUtils2;
import com.velronia.util.FileCipher2;

import unnamed.StringDecoder;

/**
 * A user of the users file. When encrypted is set, the password is kept encrypted.
 */
public class UserRecord {

	public String name;

	public String password;

	public String allowedIP;

	public int level;

	public boolean encrypted;

	public long lastLoginTime;

	public String getPlainPassword() {
		if (encrypted) {
			try {
				return FileCipher2.decryptText(password);
			} catch (AppException e) {
				// Fall back when the full form fails
				return FileUtils2.decrypt(password, 32);
			}
		}
		return password;
	}

	/** Marks the password as a default one: a last login time of 1 makes the next login ask for a new password. */
	public void applyDefaults() {
		lastLoginTime = 1;
	}

	public boolean isAllowedFrom(String clientIP) {
		return UserManager.isAddressAllowed(allowedIP, clientIP);
	}

	public void setPassword(String plainPassword) {
		if (encrypted) {
			if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				try {
					password = FileCipher2.encryptText(plainPassword);
				} catch (AppException e) {
					// Fall back when the full form fails
					password = FileUtils2.encrypt(plainPassword, 32);
				}
			} else {
				password = FileUtils2.encrypt(plainPassword, 32);
			}
		} else {
			password = plainPassword;
		}
	}
}
