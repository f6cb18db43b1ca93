package com.velronia.sradef.cache;

/**
 * Holds the password mode, the minimum length and the password.
 */
public class PasswordSettings {

	private PasswordMode mode;
	private int minLength;
	private String password;
	
	public void setMode(PasswordMode logType) {
		this.mode = logType;
	}

	public PasswordMode getMode() {
		return mode;
	}

	/**
	 * @return the minLength
	 */
	public int getMinLength() {
		return minLength;
	}

	/**
	 * @param minLength the minLength to set
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public PasswordSettings() {
		setMode(PasswordMode.DEFAULT);
	}

	public String getPassword() {
		return password;
	}
	
}
