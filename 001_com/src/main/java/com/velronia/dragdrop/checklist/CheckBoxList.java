/*
 * Shows a list in which each row is a check box, and a mouse press toggles the check box under the
 * pointer. Every constructor calls init. init installs a renderer that returns the model element
 * itself, styled for the row, adds the toggling mouse listener, and limits selection to a single
 * row. Whatever the type parameter says, each model element must be a JCheckBox, because both the
 * renderer and the mouse handler cast elements to JCheckBox.
 */
package com.velronia.dragdrop.checklist;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import unnamed.StringDecoder;

/** Customized JList widget which renders checkboxes */
public class CheckBoxList<E> extends JList<E> {

     /**
      * One shared 1-pixel empty border, used for every row that is not selected.
      */
     protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

     /** Create a check box list with the given item data array */
     public CheckBoxList(E[] listData) {
	 super(listData);
	 init();
     }

     /** Create a check box list with the given item data vector */
     public CheckBoxList(Vector<? extends E> listData) {
	 super(listData);
	 init();
     }
     
     /** Create default instance */
     public CheckBoxList() {
	 super();
	 init();
     }
     
     /** Create an instance using the given list model */
     public CheckBoxList(ListModel<E> dataModel) {
	 super(dataModel);
	 init();
     }
     
     private void init() {
	 setCellRenderer(new ListCellRenderer<Object>() {
	     public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		 
		 // The element itself is the rendered component, so the renderer keeps no component of its
		 // own. Each call sets colours, enabled state, font and border from the list and from
		 // whether the row is selected.
		 value = (JCheckBox)value; 

		 ((JCheckBox)value).setBackground(isSelected ? getSelectionBackground() : getBackground());
		 ((JCheckBox)value).setForeground(isSelected ? getSelectionForeground() : getForeground());
		 ((JCheckBox)value).setEnabled(isEnabled());
		 ((JCheckBox)value).setFont(getFont());
		 ((JCheckBox)value).setFocusPainted(false);
		 ((JCheckBox)value).setBorderPainted(true);
		 ((JCheckBox)value).setBorder((isSelected) ? UIManager.getBorder(StringDecoder.decode("")) : noFocusBorder);
		 
		 return (JCheckBox)value;
	     }
	 });
	 
	 addMouseListener(new MouseAdapter() {
	     @Override public void mousePressed(MouseEvent e) {

		 // JList returns -1 only when there is no row to map to. Otherwise it gives the nearest
		 // row, so a press below the last row toggles that row.
		 int index = locationToIndex(e.getPoint());
		 if (index != -1) {
		     JCheckBox checkbox = (JCheckBox)getModel().getElementAt(index);
		     checkbox.setSelected(!checkbox.isSelected());
		     // A check box stored in the model is not a live child component, so the list is
		     // repainted to show the new state.
		     repaint();
		 }
	     }
	 });
	 
	 setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
     }

}
