/*
 * Mutable holder for one listing's settings, filled through setters and read by display getters.
 * The getters wrap fields in decoded fragments or format stored timestamps through FileUtils.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils;

import unnamed.StringDecoder;

public class ListingInfo {

	private String prefix;
	private String suffix;
	private String title;
	private String description;
	private String owner;
	private String path;
	private boolean shared;
	private boolean visible;
	private boolean locked;
	private long size;
	private long expiry;

	public void setPrefix(String s) {
		prefix = s;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Picks between two decoded labels based only on the locked flag.
	 */
	public String getLockLabel() {
		String placeHolder;
		if (locked) {
			placeHolder = StringDecoder.decode("");
		} else {
			placeHolder = StringDecoder.decode("");
		}
		return placeHolder;
	}

	public String getSizeText() {
		return FileUtils.formatDateTime(size);
	}

	public String getExpiryText() {
		// The expiry is compared by exact equality with this sentinel. Only that value gets the
		// decoded text; any other value, however large, is formatted as a date.
		long stored = 9999999999999L;
		if (expiry == stored) {
			return StringDecoder.decode("");
		}
		return FileUtils.formatDate(expiry);
	}

	public void setSuffix(String s) {
		suffix = s;
	}

	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}

	public void setLocked(boolean b) {
		this.locked = b;
	}

	public String getOwner() {
		return this.owner;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public String getTitle() {
		return this.title;
	}

	public String getPlaceholder() {
		String placeHolder = "";
		if (visible) {
			placeHolder = (""); 
		} else {
			placeHolder = ("");
		}
		return placeHolder;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setOwner(String s) {
		this.owner = s;
	}

	public String getPath() {
		return this.path;
	}

	public void setVisible(boolean v) {
		this.visible = v;
	}

	/**
	 * Uses the same sentinel test as getExpiryText, but other values are formatted with the time
	 * included.
	 */
	public String getExpiryDisplay() {
		long stored = 9999999999999L;
		if (expiry == stored) {
			return StringDecoder.decode("");
		}
		return FileUtils.formatDateTime(expiry);
	}

	/**
	 * suffix is concatenated unescaped, so a null suffix appears as the text "null" in the result.
	 */
	public String getSuffixHtml() {
		String html = StringDecoder.decode("")
				+ suffix 
				+ StringDecoder.decode("") 
				+ StringDecoder.decode("")
				+ StringDecoder.decode("");
		return html;
	}

	public boolean isShared() {
		return shared;
	}

	public void setDescription(String d) {
		this.description = d;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSizeLabel() {
		return FileUtils.formatDate(size);
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * path is placed between decoded fragments, and a null path appears as "null".
	 */
	public String getFilePath() {
		return StringDecoder.decode("") + path + StringDecoder.decode("")
				+ StringDecoder.decode("");
	}

	/**
	 * Same layout as getSuffixHtml, built with a StringBuilder. Appending a null prefix also
	 * inserts "null".
	 */
	public String getPrefixHtml() {
		StringBuilder b = new StringBuilder();
		b.append(StringDecoder.decode(""))
				.append(prefix)
				.append(StringDecoder.decode(""))
				.append(StringDecoder.decode(""))
				.append(StringDecoder.decode(""));
		return b.toString();
	}

}
