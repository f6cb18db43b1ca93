/*
 * List cell renderer that keeps the default text and colors but puts the single icon given at
 * construction on every cell.
 */
package com.velronia.ui.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class ListIconRenderer extends DefaultListCellRenderer
{
   private ImageIcon icon = null;
   
   public ListIconRenderer(ImageIcon icon)
   {
      super();
      this.icon = icon;
   }
   
   public Component getListCellRendererComponent(JList list, Object value, int index, 
           boolean isSelected, boolean cellHasFocus)
   {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // With a null icon, the icon set by the superclass stays.
      if (icon != null)
         setIcon(icon);
      return this;
   }
}
