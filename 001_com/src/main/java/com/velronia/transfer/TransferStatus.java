/*
 * Serializable value object returned to the GWT client by QuickShareService.getStatus.
 * buildTransferStatus sets all eight fields in both of its branches.
 */
package com.velronia.transfer;

import java.io.Serializable;

/**
 * Holds plain getters and setters only; a field left unset stays null, or 0.0 for size.
 */
public class TransferStatus implements Serializable {
	/**
	 * Raw size as a number; when built by QuickShareService, its formatted text travels separately
	 * in fileName.
	 */
	private double size;
	private String fileName;
	private String userName;
	private String description;
	private String contentType;
	private String path;
	private String sessionId;
	private String location;
	
	public void setFileName ( String fileName) {
		this.fileName = fileName;
	}
	
	public void setSessionId( String sessionId ) {
		this.sessionId = sessionId;
	}
	
	public String getFileName () {
		return fileName;
	}
	
	public String getUserName () {
		return userName;
	}
	
	public String getPath () {
		return path;
	}
	
	public void setSize ( double size ) {
		this.size = size;
	}
	
	public void setContentType ( String contentType ) {
		this.contentType = contentType;
	}
	
	public String getDescription () {
		return description;
	}
	
	public void setPath ( String path ) {
		this.path = path;
	}
	
	public double getSize () {
		return size;
	}
	
	public void setUserName ( String userName ) {
		this.userName = userName;
	}
	
	public String getLocation () {
		return location;
	}
	public String getContentType () {
		return contentType;
	}
	
	public void setDescription ( String description ) {
		this.description = description;
	}
	
	public String getSessionId() {
		return sessionId;
	}

	public void setLocation( String location ) {
		this.location = location;
	}
}
