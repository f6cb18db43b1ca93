/*
 * Carries one attachment's name, an optional content type and its raw bytes. Content can be given
 * as bytes, which are held as given, or as a string, which is converted to UTF-8 bytes.
 */
package com.velronia.mail.filter;

import java.nio.charset.StandardCharsets;

public class Attachment {

	private String name;
	private String contentType; 
	private byte[] content;
	
	public Attachment() {
	}

	public Attachment( String content, String name) {
		// A null content string throws NullPointerException here, and both content constructors
		// leave the content type null.
		this.content = content.getBytes( StandardCharsets.UTF_8); 
		this.name = name;
	}

	/**
	 * Returns the content type of the attachment; may be null.
	 */
	public String getContentType() {
		return contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public byte[] getContent() {
		return content;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Attachment( byte[] content, String name) {
		this.content = content;
		this.name = name;
	}

	public String getName() { 
		return name;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

}
