/*
 * Shows text in a scrollable area, with one button below it that hides the dialog. The constructor
 * lays out the content panel, sizes the dialog, and places it relative to its owner. setText and
 * setButtonText can then change the contents. The button only hides the dialog, so the same
 * instance can be shown again later.
 */
package com.velronia.dragdrop.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import unnamed.StringDecoder;

/** Displays arbitrary text in a dialog */
public class TextDialog extends JDialog {
    
    private JPanel contentPanel = new JPanel();
    private JTextArea textArea = new JTextArea();
    /**
     * Hides the dialog when pressed. Its label can be changed with setButtonText.
     */
    private JButton okButton = new JButton(StringDecoder.decode(""));
    
    /** Create an instance */ 
    public TextDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        contentPanel.setLayout(new BorderLayout());

        JScrollPane scroller = new JScrollPane( textArea);
        JPanel bottom = new JPanel();
        // The strip that holds the button is 30 pixels high. Its width of 10 is a minimum hint
        // that BorderLayout stretches to the dialog width.
        bottom.setPreferredSize(new Dimension(10,30));
        
        // This preferred size sets the size that pack gives the text area, 400 by 300.
        scroller.setPreferredSize(new Dimension(400,300));
        
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                setVisible(false);
            }
        });
        
        contentPanel.add( scroller, StringDecoder.decode(""));
        contentPanel.add( bottom, StringDecoder.decode(""));
        bottom.add(okButton);
        
        add(contentPanel);
        // pack runs before setLocationRelativeTo, so the dialog's final size is known when it is
        // placed.
        pack();
        
        setLocationRelativeTo(owner);
    }
    
    /** Update the text in the dialog to reflect the specified string */
    public void setText( String str) {
        // Replaces all the text currently shown in the area.
        textArea.setText(str);
    }
    
    /** Specify the text to appear on the button at the bottom */
    public void setButtonText( String str) {
        okButton.setText(str);
    }
}
