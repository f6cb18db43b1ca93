/*
 * Renders table cells and, in column 0, puts an icon from ImageCache beside a caption. The icon
 * key and caption come from a ServerEntry or from cell text split at the first '|'. Text is white
 * when selected and black otherwise; in column 0 a ServerEntry's enabled flag and port bits can
 * override the colour. Other columns get only the colour and no icon.
 */
package com.velronia.wefmanager.client;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import com.velronia.ui.renderers.MarkedRowTableCellRenderer;

import unnamed.StringDecoder;

/**
 * Renders server entries with their icons
 * 
 * 
 */
public class EntryCellRenderer extends MarkedRowTableCellRenderer {

    private static final long serialVersionUID = 1L;

    public EntryCellRenderer() {
        super(Color.WHITE, Color.WHITE, Color.DARK_GRAY);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The renderer component is reused for every cell, so the previous cell's icon must be
        // cleared.
        this.setIcon(null);
        if (isSelected) {
            this.setForeground(Color.WHITE);
        } else {
            this.setForeground(Color.BLACK);
        }

        String id = "";
        String caption = "";

        if (column == 0) {

            if (value instanceof ServerEntry) {
                ServerEntry ente = (ServerEntry) value;
                id = "" + ente.getName();
                caption = ente.getAddress();
                if (ente.isEnabled()) {
                    setForeground(Color.RED);
                }

                // Bit 0 of the port takes priority, so a port value of 3 gives red and the caption
                // is not wrapped. Only a value with bit 1 set and bit 0 clear, such as 2, gives
                // light grey with the caption wrapped.
                if ((ente.getPort() & 1) == 1) {
                    setForeground(Color.RED);
                } else if ((ente.getPort() & 2) == 2) {
                    setForeground(Color.LIGHT_GRAY);
                    caption = StringDecoder.decode("") + caption + StringDecoder.decode("");
                }
            } else {

                int i = getText().indexOf('|');
                // The key must have at least one character before the bar; text like "|x" or text
                // with no bar leaves the key empty.
                if (i > 0) {
                    id = "" + getText().substring(0, i);
                    caption = getText().substring(i + 1);
                }
            }

            ImageIcon ii = ImageCache.getInstance().getIcon(id);
            // With no icon for the key, the cell keeps the text the superclass set.
            if (ii != null) {
                setText(caption);
                setIcon(ii);
            }
        }

        return c;
    }
}
