package com.velronia.core.share;

import com.velronia.ajaxfe.files.ShareState;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the file transfer of one HTTP session, as ShareRegistry keeps it.
 */
public class ShareRecord {

	private String sessionId;
	private String userName;
	private String label;
	private String folder;
	private String description;
	private String location;
	private String contentType;
	private String uploadDir;
	private String quota;
	private String baseUrl;
	private String version;
	private String protocol;
	private List<String> files = new ArrayList<String>();
	private long totalBytes;
	private long diskFree;
	private int expiry;
	private double progress;
	private ShareState state;

	public ShareRecord(boolean done) {
		state = done ? ShareState.DONE : ShareState.ACTIVE;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	/** The name of the file being transferred */
	public void setLabel(String label) {
		this.label = label;
	}

	/** The folder the files go to */
	public void setFolder(String folder) {
		this.folder = folder;
	}

	/** The minutes the record is kept */
	public void setExpiry(int expiry) {
		this.expiry = expiry;
	}

	/** The progress in percent */
	public void setProgress(int percent) {
		this.progress = percent;
	}

	public double getProgress() {
		return progress;
	}

	public ShareState getState() {
		return state;
	}

	void setState(ShareState state) {
		this.state = state;
	}

	void addFile(String file) {
		files.add(file);
		label = file;
	}

	void setFiles(List<String> files, String location) {
		this.files = files == null ? new ArrayList<String>() : new ArrayList<String>(files);
		this.location = location;
	}

	/** The first of the files, else the name of the file being transferred */
	public String getPath() {
		return files.isEmpty() ? label : files.get(0);
	}

	public String getLocation() {
		return location == null ? folder : location;
	}

	public String getDescription() {
		return description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String getContentType() {
		return contentType;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public double getSize() {
		return totalBytes;
	}

	public long getDiskFree() {
		return diskFree;
	}

	public String getUploadDir() {
		return uploadDir;
	}

	public String getQuota() {
		return quota;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getVersion() {
		return version;
	}

	public String getProtocol() {
		return protocol;
	}
}
