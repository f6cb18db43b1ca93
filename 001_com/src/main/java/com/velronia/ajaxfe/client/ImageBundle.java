/*
 * Declares two images packaged through GWT's ClientBundle. The shared images constant is the
 * implementation that GWT.create generates, and each @Source file resolves relative to this
 * interface's package.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ImageBundle extends ClientBundle {

	final ImageBundle images = (ImageBundle) GWT.create(ImageBundle.class);

	@Source("searchResults.gif")
	ImageResource searchResultsIcon();

	@Source("folder.gif")
	ImageResource folderIcon();


}
