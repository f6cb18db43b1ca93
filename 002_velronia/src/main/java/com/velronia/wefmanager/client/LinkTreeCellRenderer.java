/*
 * Tree cell renderer that loads one icon from a URL into IconCache when it is built. Every node
 * then shows a single cached icon, looked up by a fixed decoded key.
 */
package com.velronia.wefmanager.client;

import com.velronia.perflog.PerfLog;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import unnamed.StringDecoder;

public class LinkTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Any exception, including a malformed URL, is logged and ignored, so a bad image URL does not
	 * stop construction.
	 */
	private void loadUrl (String url) {
		URL u = null;
		try {
			u = new URL(url);
			IconCache.getInstance().cacheIcon(u);
		}
		catch (MalformedURLException ex) {
			PerfLog.logAt(40000, this, ex.getMessage());
			return;
		}
		catch (Exception ex) {
			PerfLog.logAt(40000, this, ex.getMessage());
			return;
		}
	}
	
	public LinkTreeCellRenderer(String imageUrl) {
		loadUrl(imageUrl);
	}
	
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);

		ImageIcon icon = IconCache.getInstance().getIcon(StringDecoder.decode(""));
		
			
		// If the icon is not cached, the node keeps the default icon set by the superclass call.
		if (icon == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return this;
		}
		setIcon(icon);
				
		return this;
	}
}
