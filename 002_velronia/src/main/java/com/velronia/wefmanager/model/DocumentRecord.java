/*
 * Holds metadata for one document: a creation timestamp plus category, caption, subject, comment
 * and author strings, all set through plain accessors. Records sort newest first through
 * compareTo. ageText turns the timestamp into an age measured against the current clock, so its
 * result changes between calls.
 */
package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class DocumentRecord implements Comparable<DocumentRecord> {

	private long createdAt;
	private String category;
	private String caption;
	private String subject;
	private String comment;
	private String author;

	public String getSubject() {
		return subject;
	}

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Orders by createdAt descending using comparisons rather than subtraction, so large
	 * timestamps cannot overflow. For example, 200 against 100 gives -1, which places the newer
	 * record first. Equal timestamps give 0 whatever the other fields hold.
	 */
	@Override
	public int compareTo(DocumentRecord other) {
		return (createdAt > other.createdAt) ? -1 : (createdAt < other.createdAt) ? 1 : 0;
	}

	public String getCategory() {
		return category;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * Subtracts createdAt from the current time in milliseconds and formats the difference with
	 * FileUtils2.formatDuration before appending a decoded suffix. A createdAt later than the
	 * clock yields a negative duration.
	 */
	public String ageText() {
		StringBuilder builder = new StringBuilder();
		builder.append(FileUtils2.formatDuration(System.currentTimeMillis() - createdAt));
		builder.append(StringDecoder.decode(""));
		return builder.toString();
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
