/*
 * Holds a relay outcome made of a status, a message text, a size and an optional file. Each field
 * stays null or zero until its setter is called.
 */
package com.velronia.client;

import java.io.File;

/**
 * Carries the result of a relay request back to the caller.
 */
public class RelayResult {

	private File file;
	private String message;
	private long size;
	private RelayStatus status;
	
	public void setFile(File file) {
		this.file = file;
	}
	public long getSize() {
		return size;
	}
	public String getMessage() {
		return message;
	}

	public RelayStatus getStatus() {
		return status;
	}
	/**
	 * Stores the argument unchanged as the size, so getSize returns whatever was passed, including
	 * negative values.
	 */
	public void setSize(long minEmailSize) {
		this.size = minEmailSize;
	}
	public File getFile() {
		return file;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(RelayStatus status) {
		this.status = status;
	}
}
