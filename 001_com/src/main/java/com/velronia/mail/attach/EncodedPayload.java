/*
 * Holds bytes with an encoding label and an optional file name; no value is checked.
 */
package com.velronia.mail.attach;

import java.nio.charset.StandardCharsets;

public class EncodedPayload {

	private byte[] data;
	private String fileName;
	
	private String encoding;
	
	public EncodedPayload(byte[] data, String encoding) {
		this.data = data;
		this.encoding = encoding;
	}

	public EncodedPayload() {
		super();
	}

	/**
	 * The text is always turned into bytes as UTF-8; the encoding argument is only stored as a
	 * label, and a null text throws NullPointerException.
	 */
	public EncodedPayload(String text, String encoding) {
		this.data = text.getBytes(StandardCharsets.UTF_8);
		this.encoding = encoding;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
}
