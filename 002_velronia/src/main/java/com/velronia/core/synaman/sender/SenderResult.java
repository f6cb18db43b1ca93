/*
 * Mutable holder for one send attempt's outcome: status, message, the server's minimum email size,
 * and on success the rewritten message file. SynaManSender sets minEmailSize to -1 when the
 * response lacks a numeric value.
 */
package com.velronia.core.synaman.sender;

import java.io.File;

public class SenderResult {
	private SenderStatus status;
	private String message;
	private long minEmailSize;
	private File file;

	public long getMinEmailSize() {
		return minEmailSize;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public SenderStatus getStatus() {
		return status;
	}
	public void setStatus(SenderStatus status) {
		this.status = status;
	}
	public void setMinEmailSize(long minEmailSize) {
		this.minEmailSize = minEmailSize;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
