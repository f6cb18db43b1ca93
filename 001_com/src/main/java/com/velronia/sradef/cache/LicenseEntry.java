/*
 * Holds one entry and exposes it through MessageBundle under other names: getTitle returns expiry,
 * getFooter returns title, getBody returns serial, getSubtitle returns owner and getLabel returns
 * code. The five-argument constructor never sets title, so getFooter returns null for such
 * entries.
 */
package com.velronia.sradef.cache;

import com.velronia.embedded.MessageBundle;

public class LicenseEntry implements MessageBundle {

	String owner;
	long timestamp;
	String code;
	String expiry;
	String title;
	String serial;
	
	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public String getFooter() {
		return title;
	}

	public String getTitle() {
		return expiry;
	}

	public String getBody() {
		return serial;
	}

	public String getSubtitle() {
		return owner;
	}

	public String getLabel() {
		return code;
	}

	LicenseEntry() {
	}

	LicenseEntry(String owner, String serial, String code, String expiry, long timestamp) {
		this.owner = owner;
		this.serial = serial;
		this.code = code;
		this.expiry = expiry;
		this.timestamp = timestamp;
	}

}
