package com.velronia.common.session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The state of the file transfer of one HTTP session, as SessionRegistry keeps it.
 */
public class SessionEntry {

	private String sessionId;
	private String transferId;
	private String user;
	private String owner;
	private String fileName;
	private String description;
	private String home;
	private String uploadDir;
	private String downloadDir;
	private String baseUrl;
	private String quota;
	private String version;
	private String protocol;
	private long diskFree;
	private List<String> files = new ArrayList<String>();
	private long bytes;
	private long transferred;
	private long type;
	private double progress;
	private long timestamp = System.currentTimeMillis();
	private SessionState state;

	public SessionEntry(boolean done) {
		state = done ? SessionState.DONE : SessionState.ACTIVE;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public String getUser() {
		return user;
	}

	void setUser(String user) {
		this.user = user;
	}

	public String getOwner() {
		return owner;
	}

	void setOwner(String owner) {
		this.owner = owner;
	}

	/** The name of the file being transferred */
	public void setName(String name) {
		this.fileName = name;
	}

	public String getFileName() {
		return fileName;
	}

	/** The first of the shared files */
	public String getFilePath() {
		return files.isEmpty() ? fileName : files.get(0);
	}

	void setFiles(List<String> files) {
		this.files = files == null ? new ArrayList<String>() : new ArrayList<String>(files);
	}

	void addFile(String file) {
		files.add(file);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessage() {
		return description;
	}

	public void setType(long type) {
		this.type = type;
	}

	/** The progress in percent */
	public void setStatus(long percent) {
		this.progress = percent;
		this.timestamp = System.currentTimeMillis();
	}

	public double getProgress() {
		return progress;
	}

	public String getStatus() {
		return state.name();
	}

	public SessionState getState() {
		return state;
	}

	void setState(SessionState state) {
		this.state = state;
		this.timestamp = System.currentTimeMillis();
	}

	public long getBytes() {
		return bytes;
	}

	public double getSize() {
		return bytes;
	}

	public long getTransferred() {
		return transferred;
	}

	public String getHome() {
		return home;
	}

	public String getUploadDir() {
		return uploadDir;
	}

	public String getDownloadDir() {
		return downloadDir;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public long getDiskFree() {
		return diskFree;
	}

	public String getQuota() {
		return quota;
	}

	public String getVersion() {
		return version;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getTimestamp() {
		return new Date(timestamp).toString();
	}
}
