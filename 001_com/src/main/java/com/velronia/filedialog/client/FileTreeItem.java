/*
 * Tree item with a loaded flag. Selecting the item fetches its children only while the flag is
 * false, and file items are created already marked as loaded.
 */
package com.velronia.filedialog.client;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

public class FileTreeItem extends TreeItem {

	/**
	 * Defaults to false, so an item built without setLoaded counts as not yet loaded.
	 */
	private boolean loaded = false;
	
	/**
	 * Sets the loaded flag
	 * @param isLoaded the loaded flag
	 */
	public void setLoaded(boolean isLoaded) {
		loaded = isLoaded;
	}
	
	public FileTreeItem (SafeHtml html) {
		super (html);
	}
	
	public boolean getLoaded () {
		return loaded;
	}
	
	public FileTreeItem (Widget widget) {
		super (widget);
	}

	public FileTreeItem () {
		super();
	}
}
