/*
 * Reports an upload's progress as a number and a status text, together with the file id and the
 * files involved.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Details about the current status of upload
 */
public class UploadStatus implements Serializable {
	private String statusText;
	private int progress;
	private FileDetails[] files;
	private String fileId;
	
	public String getStatusText() {
		return statusText;
	}
	
	public void setFiles(FileDetails[] value) {
		// Keeps the caller's array itself, so later changes to its elements show through getFiles.
		this.files = value;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int value) {
		this.progress = value;
	}
	
	public void setStatusText(String value) {
		this.statusText = value;
	}

	public FileDetails[] getFiles() {
		return files;
	}

	public void setFileId(String value) {
		this.fileId = value;
	}

	public String getFileId() {
		return fileId;
	}

}
