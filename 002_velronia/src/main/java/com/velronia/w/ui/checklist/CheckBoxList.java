/*
 * Shows a list whose elements are JCheckBox objects, drawing each element as its own cell and
 * flipping its checked state when the mouse is pressed on it. Every constructor calls setUp after
 * the superclass stores the data, so the renderer, the mouse listener and single selection apply
 * however the list is built.
 */
package com.velronia.w.ui.checklist;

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

public class CheckBoxList <E> extends JList<E>
{
	protected static Border unselectedBorder = new EmptyBorder(1, 1, 1, 1);
	
	public CheckBoxList()
	{
		setUp();
	}
	
	public CheckBoxList(E[] listData) 
	{
		super(listData);
		setUp();
	}

	public CheckBoxList(ListModel<E> dataModel) 
	{
		super(dataModel);
		setUp();
	}	
		
	public CheckBoxList(Vector<? extends E> listData) 
	{
		super(listData);
		setUp();
	}	

	private void setUp()
	{
		setCellRenderer(new ListCellRenderer<Object>()
		{    	
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
            {       	
                // Elements must be JCheckBox instances; the stored element itself is styled and
                // returned as the renderer.
                JCheckBox checkbox = (JCheckBox) value;
                checkbox.setBackground(isSelected ? getSelectionBackground() : getBackground());
                checkbox.setForeground(isSelected ? getSelectionForeground() : getForeground());
                checkbox.setEnabled(isEnabled());
                checkbox.setFont(getFont());
                checkbox.setFocusPainted(false);
                checkbox.setBorderPainted(true);
                checkbox.setBorder(isSelected ? UIManager.getBorder(StringDecoder.decode("")) : unselectedBorder);
                return (Component)checkbox;
            }   
        });     	
		addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
            	int index;
            	
                // locationToIndex returns -1 only for an empty list; a press below the last row
                // toggles the nearest row.
                if ((index = locationToIndex(event.getPoint())) != -1) {
                	JCheckBox checkbox = (JCheckBox) getModel().getElementAt(index);
                	checkbox.setSelected(!checkbox.isSelected());
                    // The checkbox is painted only through the renderer, so the list must repaint
                    // to show the new state.
                    repaint();
                }
            }
        });
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
