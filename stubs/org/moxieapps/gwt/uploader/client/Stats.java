/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client;

/**
 * Counts of the uploader's queue.
 */
public class Stats {

	private final int filesQueued;
	private final int uploadsInProgress;

	Stats(int filesQueued, int uploadsInProgress) {
		this.filesQueued = filesQueued;
		this.uploadsInProgress = uploadsInProgress;
	}

	public int getFilesQueued() {
		return filesQueued;
	}

	public int getUploadsInProgress() {
		return uploadsInProgress;
	}
}
