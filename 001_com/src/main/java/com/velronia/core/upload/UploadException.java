package com.velronia.core.upload;

/**
 * Thrown when an uploaded request can't be read or parsed.
 */
public class UploadException extends Exception {

	public UploadException(String message) {
		super(message);
	}

	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
