package com.velronia.ui.popup;

import java.io.Serializable;

/**
 * State of the file transfer of the current session, as sent to the sharing client.
 */
public class SessionInfo implements Serializable {

	private String filePath;
	private String owner;
	private double size;
	private String sizeText;
	private String fileName;
	private String status;
	private String message;
	private String timestamp;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
