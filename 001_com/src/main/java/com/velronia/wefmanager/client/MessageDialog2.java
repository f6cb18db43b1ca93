/*
 * Shows a bold one-line message in an undecorated, non-modal strip laid over an owner container.
 * showMessage moves the strip over the owner on each call and then shows or hides it on the event
 * dispatch thread. The window is meant to stay on top of others, and a failure to set that is only
 * printed.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import unnamed.StringDecoder;

/**
 * Show a message that overlays the current screen.
 */
public class MessageDialog2 extends JDialog {

    private JLabel messageLabel = new JLabel();
    private JPanel contentPanel = new JPanel();
    private Container owner;

    /**
     * Shows the provided message string. An empty message hides the dialog.
     * 
     * @param message
     */
    public void showMessage(String message) {        
       Runnable runnable = new Runnable() {
            public void run() {                
                // A null or blank message hides the strip instead of showing empty text.
                if (message == null || message.trim().length()==0) {                    
                    setVisible(false);
                    return ;
                }
                
                messageLabel.setText(message);
                setVisible(true);
            }
        };
        
        // This runs on the caller's thread before the show or hide is queued.
        FileUtils2.positionOver(this, owner);
        
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }        
    }

    /**
     * Constructor that takes the owner as in input
     * 
     * @param p the parent container
     */
    public MessageDialog2(Container p) {
        super();
        // Non-modal, so showing the message never blocks the caller.
        this.setModal(false);
        this.setUndecorated(true);
        owner = p;
        
        this.getContentPane().add(contentPanel);
        contentPanel.setPreferredSize(new Dimension(450, 30));
        contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
        messageLabel.setText(StringDecoder.decode(""));
        Font font = messageLabel.getFont();
        messageLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        contentPanel.add(messageLabel);
        
        // setAlwaysOnTop may throw a SecurityException. The error is only printed, and the dialog
        // still works without staying on top.
        try {
            this.setAlwaysOnTop(true);  
        }catch(Exception e) {
            System.out.println(StringDecoder.decode("") + e.getMessage());
        }
        
        // The size comes from the 450x30 preferred size of the content panel.
        this.pack();
    }  
   
}
