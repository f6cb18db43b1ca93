/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client.events;

import org.moxieapps.gwt.uploader.client.File;

/**
 * Fired when a selected file can't be put in the queue.
 */
public class FileQueueErrorEvent {

	public enum ErrorCode {
		ZERO_BYTE_FILE
	}

	private final File file;
	private final ErrorCode errorCode;
	private final String message;

	public FileQueueErrorEvent(File file, ErrorCode errorCode, String message) {
		this.file = file;
		this.errorCode = errorCode;
		this.message = message;
	}

	public File getFile() {
		return file;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
