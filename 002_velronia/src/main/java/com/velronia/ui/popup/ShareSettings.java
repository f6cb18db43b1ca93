package com.velronia.ui.popup;

import java.io.Serializable;

/**
 * Settings of the sharing client, as sent by the server.
 */
public class ShareSettings implements Serializable {

	private String prefix;
	private String suffix;
	private String userPrefix;
	private boolean quickShare;
	private boolean quickShareForUploads;
	private String serverName;
	private String serverInfo;
	private String javaVersion;
	private String message;
	private String status;
	private String timestamp;

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setUserPrefix(String userPrefix) {
		this.userPrefix = userPrefix;
	}

	public void setQuickShare(boolean quickShare) {
		this.quickShare = quickShare;
	}

	public void setQuickShareForUploads(boolean quickShareForUploads) {
		this.quickShareForUploads = quickShareForUploads;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
