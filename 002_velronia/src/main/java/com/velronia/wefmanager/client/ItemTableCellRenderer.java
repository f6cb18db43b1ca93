/*
 * Renders JTable cells on top of StripeRenderer and sets the text colour from the selection state.
 * In column 0 it pairs an icon from IconCache with a path label. The name and path come from a
 * FileItem, or from cell text of the form name|path.
 */
package com.velronia.wefmanager.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import com.velronia.w.dragdrop.renderer.StripeRenderer;

import unnamed.StringDecoder;

public class ItemTableCellRenderer extends StripeRenderer {

	private static final long serialVersionUID = 1L;

	public ItemTableCellRenderer() {
		super (Color.WHITE, Color.WHITE, Color.DARK_GRAY);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The same component renders every cell, so the icon left by a previous cell is cleared
		// first.
		setIcon(null);
		
		if (isSelected) {
			setForeground(Color.white);
		}
		else {
			setForeground(Color.black);
		}
		
		if (column == 0) { // Icon column
			
			String name = "";
			String path = "";

			if (value instanceof FileItem) {

				FileItem fi = (FileItem) value;
				name = "" + fi.getName();
				path = fi.getPath();
				if ( fi.isSelected()) { 
					setForeground(Color.red);
				}

				// Bit 1 takes precedence over bit 2. Bit 2 greys the text and wraps the path in
				// two decoded strings, and this grey overrides the red set for a selected item.
				if ( (fi.getFlags() & 1) == 1) {
					setForeground(Color.red);
				}
				
				else if ( (fi.getFlags() & 2) == 2) {
					setForeground(Color.lightGray);
					path = StringDecoder.decode("") + path + StringDecoder.decode("");
				}
			}
			else {
				// text in the form "icon|label"
				int i = this.getText().indexOf('|');
				// i > 0 requires a non-empty name before the first bar. For the text docs|reports,
				// name is docs and path is reports.
				if (i > 0) {
					name = this.getText().substring(0, i);
					path = this.getText().substring(i + 1);
				}
			}
			ImageIcon icon = IconCache.getInstance().getIcon(name);
			// When no icon is cached for the name, the cell keeps the text set by the superclass.
			if (icon != null) {
				setText(path);
				setIcon(icon);
			}

		} // end of if column = icon column
		return c;
	}

}
