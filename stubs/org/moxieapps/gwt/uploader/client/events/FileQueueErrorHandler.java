/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client.events;

public interface FileQueueErrorHandler {

	boolean onFileQueueError(FileQueueErrorEvent event);
}
