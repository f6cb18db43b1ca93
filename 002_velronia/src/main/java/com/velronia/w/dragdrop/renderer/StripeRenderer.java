/*
 * A table cell renderer that shades unselected rows alternately by even and odd index, uses one
 * color for selected rows, and underlines the text of rows marked with setRowHighlighted.
 * Component values are returned as they are, with no styling; Icon values are shown as an icon
 * with no text. The highlight set is checked during each render, and the result is kept for
 * paintComponent, because a single label instance paints every cell.
 */
package com.velronia.w.dragdrop.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StripeRenderer extends DefaultTableCellRenderer
{
	protected Color evenRowColor;
	protected Color oddRowColor;
	protected Color selectedRowColor;
	protected boolean underlined;
	protected HashSet<Integer> highlightedRows;

	public StripeRenderer(Color evenRowColor, Color oddRowColor, Color selectedRowColor)
	{
		this.evenRowColor = evenRowColor;
		this.oddRowColor = oddRowColor;
		this.selectedRowColor = selectedRowColor;
		this.highlightedRows = new HashSet<Integer>();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (value instanceof Component)
		{
			return (Component) value;

		} else
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Icon)
			{
				((JLabel) c).setIcon((Icon) value);
				((JLabel) c).setText("");
			} else
			{
				((JLabel) c).setIcon(null);
			}
			// Kept in a field because paintComponent for this same cell runs after this method
			// returns and has no row argument.
			this.underlined = this.isRowHighlighted(row);
			if (!isSelected)
			{
				// Row 0 counts as even, so rows 0, 2 and 4 get evenRowColor.
				if ((row % 2) == 0)
				{
					c.setBackground(this.evenRowColor);
				} else
				{
					c.setBackground(this.oddRowColor);
				}
			} else
			{
				c.setBackground(this.selectedRowColor);
			}
			return c;
		}
	}

	// Override paintComponent() method to underline the text of highlighted rows
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (!underlined)
			return;
		String text = this.getText();
		if (text.length() > 0)
		{
			FontMetrics f = g.getFontMetrics();
			int x = f.stringWidth(text);
			// Caps the line at the cell width minus the right inset; for example, 150-pixel text
			// in a 100-pixel cell with a 2-pixel inset ends at 98.
			x = Math.min(x, this.getBounds().width - this.getInsets().right);
			// Drawn at a fixed y of 8, whatever the font or row height.
			g.drawLine(this.getInsets().left, 8, x, 8);
		}
	}

	private boolean isRowHighlighted(int row)
	{
		return highlightedRows.contains(new Integer(row));
	}

	public void setRowHighlighted(int row, boolean highlighted)
	{
		if (highlighted)
		{
			highlightedRows.add(new Integer(row));
		} else
		{
			highlightedRows.remove(new Integer(row));
		}
	}
}
