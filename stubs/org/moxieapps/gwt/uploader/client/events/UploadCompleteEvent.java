/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client.events;

import org.moxieapps.gwt.uploader.client.File;

/**
 * Fired once a file's upload has ended, whether it succeeded or not.
 */
public class UploadCompleteEvent {

	private final File file;

	public UploadCompleteEvent(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
