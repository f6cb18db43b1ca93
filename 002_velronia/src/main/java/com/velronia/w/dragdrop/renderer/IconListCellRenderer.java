/*
 * A list cell renderer that renders each item as the default renderer does and then, if an icon
 * was passed to the constructor, puts that same icon on every cell.
 */
package com.velronia.w.dragdrop.renderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/*****************************************************************************************
 *         
 *   <B>Description</B>	
 *         
 *   Renders a list cell with an Icon
 *         
 ****************************************************************************************/

public class IconListCellRenderer extends DefaultListCellRenderer
{
	private ImageIcon icon = null;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// With a null icon, a cell keeps whatever the default renderer set, for example the value
		// itself when it is an Icon.
		if (icon != null)
		{ setIcon(icon); }
		return this;
	}

	public IconListCellRenderer(ImageIcon icon)
	{
		super();
		this.icon = icon;
	}
}
