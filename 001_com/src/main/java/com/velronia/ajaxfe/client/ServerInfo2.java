/*
 * Carries server-side details to the client: storage directories, quota, free space, version,
 * session token and the parts of the server address. It only stores and returns values, so
 * whatever the server fills in reaches the client unchanged, and unset fields read as null or 0.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ServerInfo2 implements Serializable {
	private String uploadDir;
	private String tempDir;
	/**
	 * The quota is kept as text while free space is numeric, so the two cannot be compared without
	 * parsing.
	 */
	private String quota;
	private double freeSpace;
	private String version;
	private String sessionToken;
	private String baseUrl;
	private String protocol;
	private String hostName;
	
	public void setQuota(String quota) {
		this.quota = quota;
	}
	public void setUploadDir(String uploadDir) {
		this.uploadDir = uploadDir;
	}
	public String getHostName() {
		return hostName;
	}
	public String getTempDir() {
		return tempDir;
	}

	public void setFreeSpace(double freeSpace) {
		this.freeSpace = freeSpace;
	}
	
	public void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String getSessionToken() {
		return this.sessionToken;
	}

	public void setSessionToken(String value) {
		this.sessionToken = value;
	}
	
	public String getQuota() {
		return quota;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public void setBaseUrl(String value) {
		this.baseUrl = value;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	
	public String getProtocol() {
		return protocol;
	}
	
	public String getUploadDir() {
		return uploadDir;
	}
	
	public double getFreeSpace() {
		return freeSpace;
	}
	

}
