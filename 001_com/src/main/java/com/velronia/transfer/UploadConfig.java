/*
 * A Serializable bean holds the upload settings that the server supplies and the upload module
 * reads to build its interface. getUploadUrl returns baseUrl alone when uploadTarget is null or
 * empty. Otherwise it appends a separator and a token from generateToken, so each call with a
 * target set can yield a different URL. The token joins a random multiple of 4931, twenty random
 * characters plus a separator and the salt, a number derived from that buffer's hash times 4999,
 * and the salt again. getDescription substitutes a fixed default for a null description.
 */
package com.velronia.transfer;

import com.google.gwt.user.client.Random;

import java.io.Serializable;

import unnamed.StringDecoder;

/** 
 * Stores all the configuration for Upload transfers. 
 * 
 */
public class UploadConfig implements Serializable {
	
	private String uploadLabel;
	private String sessionId;
	private String dragLabel;
	/**
	 * A null salt is replaced with "" the first time a token is built, and the field keeps that
	 * value afterwards.
	 */
	private String salt;
	private String description;
	
	private String failureUrl;
	private String successUrl;
	private String baseUrl;
	private String uploadTarget;
	
	/**
	 * Defaults to true, so the description area appears unless it is turned off.
	 */
	private boolean descriptionVisible = true;
	private boolean multipleFiles;
	
	private long sizeLimit;
	
	public boolean getDescriptionVisible() {
		return descriptionVisible;
	}
	public String getDragLabel() {
		return dragLabel;
	}
	public boolean getMultipleFiles() {
		return multipleFiles;
	}
	
	
	/**
	 * Build the random token that is appended to the upload URL.
	 *
	 * @return A String
	 */
	private String generateToken() {

		char[] etalon = StringDecoder.decode("").toCharArray();
		long firstInt = 4931;
		long secondInt = 4999;

		// Random.nextInt returns a value below Integer.MAX_VALUE and the product is held in a
		// long, so it cannot overflow; for example, 1000 gives 4931000.
		firstInt *= Random.nextInt(Integer.MAX_VALUE);

		StringBuffer fs = new StringBuffer();

		// Each of the twenty draws picks a character from the set independently, so characters can
		// repeat.
		for (int ii = 0; ii < 20; ii++) {

			int index = Random.nextInt(etalon.length - 1); // TODO Why do we need to say -1 here? 
			fs.append(etalon[index]);
		}

		if (salt == null) {
			salt = "";
		}

		// Appending the salt here makes the hashed number depend on it as well as on the random
		// characters.
		fs.append(StringDecoder.decode("")).append(salt);

		// secondInt is a long, so the product with the int hash does not wrap; a negative hash
		// gives a negative number in the token.
		return String.valueOf(firstInt) + "" + fs.toString() + "" + String.valueOf(secondInt * fs.toString().hashCode()) + "" + salt;
	}

	public void setUploadLabel(String uploadLabel) {
		this.uploadLabel = uploadLabel;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setDragLabel(String dragLabel) {
		this.dragLabel = dragLabel;
	}
	public void setSalt(String salt) {
		this.salt = salt;
	}
	public void setMultipleFiles(boolean multipleFiles) {
		this.multipleFiles = multipleFiles;
	}
	public String getUploadUrl() {
		// Without a target no token is added, so the returned URL stays the same across calls.
		if (uploadTarget == null || uploadTarget.isEmpty()) {
			return baseUrl;
		} else {
			return baseUrl + StringDecoder.decode("") + generateToken();
		}
	}
	public void setSizeLimit(long sizeLimit) {
		this.sizeLimit = sizeLimit;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	public void setDescriptionVisible(boolean descriptionVisible) {
		this.descriptionVisible = descriptionVisible;
	}
	public String getUploadLabel() {
		return uploadLabel;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setUploadTarget(String uploadTarget) {
		this.uploadTarget = uploadTarget;
	}
	public String getUploadTarget() {
		return uploadTarget;
	}
	public void setSuccessUrl(String successUrl) {
		this.successUrl = successUrl;
	}
	public void setFailureUrl(String failureUrl) {
		this.failureUrl = failureUrl;
	}
	public String getSuccessUrl() {
		return successUrl;
	}
	public String getFailureUrl() {
		return failureUrl;
		
	}
	public String getDescription() {
		if (description == null) {
			return StringDecoder.decode("");
		} else {
			return description;
		}
	}
	public long getSizeLimit() {
		return sizeLimit;
	}
	
}
