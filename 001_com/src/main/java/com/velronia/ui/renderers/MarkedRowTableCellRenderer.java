package com.velronia.ui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Table cell renderer with alternating row backgrounds that draws a line
* through the text of marked rows.
**/ 
public class MarkedRowTableCellRenderer extends DefaultTableCellRenderer 
{

 protected Color evenRowBackground;   // Background color of even rows
 protected Color oddRowBackground;    // Background color of odd rows
 protected Color selectedBackground;  // Background color for selected rows
 protected boolean marked;            // Flag that indicates if the current row is marked
 protected HashSet<Integer> markedRows; // Rows that are marked
 
 /** Marks the given row; it gets added to or removed from a set according
  * to the given flag.
 **/
 public void setRowMarked(int row, boolean flag) {
  if (flag){
   markedRows.add(new Integer(row));
  } else {
   markedRows.remove(new Integer(row));
  }
 }
 
 public void paintComponent(Graphics graphics) 
 {        
        super.paintComponent(graphics);
        if (!marked) return;
        
        String comp;
        if ((comp = getText()).length() >0 ) {
         FontMetrics fm = graphics.getFontMetrics();
         graphics.drawLine(getInsets().left, 8, Math.min(fm.stringWidth(comp), getBounds().width - getInsets().right), 8);
        }
    }
 
 /** Returns true if the given row is marked.
 **/
 private boolean isRowMarked(int row){
  return markedRows.contains(new  Integer(row));
 }

 
 public MarkedRowTableCellRenderer(Color evenRowBackground, Color oddRowBackground, Color selectedBackground) {
  super();
  this.evenRowBackground=evenRowBackground;
  this.oddRowBackground=oddRowBackground;
  this.selectedBackground=selectedBackground;
  markedRows = new HashSet<>(); 
 }
 
  public Component getTableCellRendererComponent(JTable table,          Object value, boolean isSelected,boolean hasFocus, int row,    int column)
 {
 if (value instanceof Component)
  return (Component)value;
  // Get normal renderer
  Component component =super.getTableCellRendererComponent(table, value, isSelected, hasFocus,  row, column);
  
  // Handle icons
  if (value instanceof Icon) {
   ((JLabel) component).setIcon((Icon)value);
   ((JLabel) component).setText("");
  } else {
   ((JLabel) component).setIcon(null);
  }
  
  // Update flag that indicates if the current row is marked
  marked = isRowMarked(row);

  // Update background color
  if (!isSelected) {
   if (row % 2== 0) {
    component.setBackground(evenRowBackground);
   } else {
    component.setBackground(oddRowBackground);
   }
  } else {
   component.setBackground(selectedBackground);
  }
        
  // Return component
  return component;
 } 
}
