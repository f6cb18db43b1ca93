/*
 * Tree item carrying a flag that says whether it stands for a file or a folder; the flag starts
 * false, and the dialog checks it to decide whether selecting the item loads its children.
 */
package com.velronia.filedialog;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

public class FileTreeItem extends TreeItem 
{
	private boolean file = false;

	public FileTreeItem(SafeHtml html) {
		super(html);
	}

	public FileTreeItem() {
		super();
	}

	public void setFile( boolean file ) {
		this.file = file;
	}

	public FileTreeItem(Widget widget) {
		super(widget);
	}

	public boolean getFile() {
		return this.file;
	}

}
