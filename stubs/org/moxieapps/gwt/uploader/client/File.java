/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * A file that the browser offers for upload (the browser's own File object).
 */
public class File extends JavaScriptObject {

	protected File() {
	}

	public final native String getName() /*-{
		return this.name;
	}-*/;

	public final native double getSize() /*-{
		return this.size;
	}-*/;
}
