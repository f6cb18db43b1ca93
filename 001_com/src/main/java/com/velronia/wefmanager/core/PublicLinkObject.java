package com.velronia.wefmanager.core;

import java.io.Serializable;

/**
 * The public link an upload comes through, kept in the session: the link's key
 * and the folder it uploads to.
 */
public class PublicLinkObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String linkKey;
	private final String folderName;

	public PublicLinkObject(String linkKey, String folderName) {
		this.linkKey = linkKey;
		this.folderName = folderName;
	}

	public String getLinkKey() {
		return linkKey;
	}

	public String getFolderName() {
		return folderName;
	}
}
