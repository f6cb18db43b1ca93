/*
 * Bean for one version entry with a label, path, timestamp, comment, summary and status. Its
 * natural order puts later timestamps first, and its age is the time elapsed since the timestamp.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

/**
 * Holds the details of a version entry; sorted newest first.
 */
public class VersionEntry implements Comparable<VersionEntry> {

	private String versionLabel;
	private String path;
	/**
	 * Milliseconds since the epoch, because getAge subtracts it from System.currentTimeMillis.
	 */
	private long timestamp;
	private String comment;
	private String summary;
	private String status;


	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int compareTo(VersionEntry ri) {
		// Explicit comparisons instead of subtraction keep large timestamps from overflowing; 2000
		// against 1000 returns -1, so 2000 sorts first.
		return (timestamp > ri.timestamp ? -1 : (timestamp < ri.timestamp ? 1 : 0));
	}

	public String getAge() {

		// An unset timestamp of 0 makes the age the full time since the epoch, and a future
		// timestamp passes a negative delta to formatElapsed.
		long deltaTime = System.currentTimeMillis() - timestamp;

		return FileUtils2.formatElapsed(deltaTime) +StringDecoder.decode("");
	}

	public String getVersionLabel() {
		return versionLabel;
	}


	public String getComment() {
		return comment;
	}




	public void setVersionLabel(String versionLabel) {
		this.versionLabel = versionLabel;
	}


	public String getSummary() {
		return summary;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}


	public String getStatus() {
		return status;
	}


	public long getTimestamp() {
		return timestamp;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public String getPath() {
		return path;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


}
