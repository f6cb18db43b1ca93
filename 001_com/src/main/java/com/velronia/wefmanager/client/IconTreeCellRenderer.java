/*
 * Renders tree nodes with the default look plus one icon from the shared ImageCache, which the
 * constructor fills from a URL.
 */
package com.velronia.wefmanager.client;

import com.velronia.core.log.Logger2;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import unnamed.StringDecoder;

public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(
                        JTree tree, 
                        Object value,
    boolean sel, 
    boolean expanded, 
    boolean leaf, 
                        int row, 
                        boolean hasFocus) {

// Call default for display
super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
// The lookup uses a fixed decoded key, not the constructor's URL, so every node gets the same
// icon; when none is cached the default icon stays and a message is logged on each render.
ImageIcon icon = ImageCache.getInstance().getIcon(StringDecoder.decode(""));


if (icon == null) {
Logger2.log(40000, this, StringDecoder.decode(""));
return this;
}
        setIcon(icon);
return this;
    }

public IconTreeCellRenderer(String iconUrl) {
loadIcon(iconUrl);
}

private void loadIcon(String iconUrl) {
// Bad URLs and any exception while caching are logged, so construction does not fail on them.
try {
URL url = new URL(iconUrl);

ImageCache.getInstance().cacheIcon(url);
} catch (MalformedURLException e) {
Logger2.log(40000, this, e.getMessage());
} catch (Exception e) {
// Something went wrong
Logger2.log(40000, this, e.getMessage());
}
}
}
