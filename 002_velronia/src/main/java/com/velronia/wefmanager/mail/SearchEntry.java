package com.velronia.wefmanager.mail;

/**
 * The delivery attempts made for one spooled message file.
 */
class SearchEntry {

	/** Number of attempts made. */
	int attempts = 0;

	/** Name of the spooled file. */
	String label = null;

	/** Time of the last attempt. */
	long lastModified = 0;
}
