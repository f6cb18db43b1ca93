/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client.events;

/**
 * Fired after the user has chosen files (or dropped them) and they were queued.
 */
public class FileDialogCompleteEvent {

	private final int totalFilesInQueue;

	public FileDialogCompleteEvent(int totalFilesInQueue) {
		this.totalFilesInQueue = totalFilesInQueue;
	}

	public int getTotalFilesInQueue() {
		return totalFilesInQueue;
	}
}
