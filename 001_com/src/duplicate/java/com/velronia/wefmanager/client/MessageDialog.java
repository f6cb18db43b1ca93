/*
 * Shows a message in an undecorated, always-on-top dialog centered over a parent container, as a
 * notice or as an OK/Cancel prompt. A true modal argument gives a non-modal, read-only notice that
 * hides on click; false makes the dialog modal and adds buttons. Showing and hiding both go
 * through showText on the Swing event thread, and prompt returns what the button handlers leave in
 * result.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import unnamed.StringDecoder;

public class MessageDialog extends JDialog {


	private JPanel contentPanel = new JPanel();
	private Container parentContainer;
	private JTextPane textPane = new JTextPane();
	/**
	 * Set to the pane text by OK and to null by Cancel; prompt returns it.
	 */
	private String result=null;
	
	
	/**
	 * We are going to always center a dialog over its parent
	 */
	public void showText(final String message) {

		
		// A null or blank message, such as "  ", hides the dialog; the click handler and the timer
		// rely on this to close it.
		Runnable runnable = new Runnable() {
			public void run() {
				if (message == null || message.trim().length() == 0)
					setVisible(false);
				else {
					textPane.setText(message);
					setVisible(true);
				}
			}
			
		};
		
		FileUtils2.centerOver(this, parentContainer);
		// Visibility changes must run on the event thread: run directly when already there,
		// otherwise queued with invokeLater.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}

	public MessageDialog(final Container parentC, boolean modal, final int showForInMilliseconds) {
		setModal(false);
		setUndecorated(true);

		this.parentContainer = parentC;


		contentPanel.setPreferredSize(new Dimension(400, 225));
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));

		contentPanel.setLayout(new BorderLayout());

        textPane.setContentType("");
        		textPane.setText("");
		textPane.setBackground(new Color(0xFF, 0xFF, 0xE7));
		JScrollPane jsp = new JScrollPane(textPane);
		contentPanel.add(jsp, StringDecoder.decode(""));
		
		// The timer starts at construction, so a 3000 ms delay counts from building the dialog,
		// not from the first showText.
		if (showForInMilliseconds > 0)
			hideAfter(showForInMilliseconds);
		if (modal) {
			this.textPane.setEditable(false);
			this.textPane.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					showText("");
				}
			});
		}  else {
			
			setModal(true);
			addButtons();
		}
		
		getContentPane().add(contentPanel);
		try {
			this.setAlwaysOnTop(true);
		} catch (Exception e) {
			System.out.println(StringDecoder.decode("") + e.getMessage()); 
		}
		
		pack();
	}
	/**
	 * This method is used to preload the dialog for entry.  The method
	 * does not return until the user selects a button.
	 */
	public String prompt(String message) {
		textPane.setText(message);
		FileUtils2.centerOver(this, parentContainer);
		// In the button mode this call blocks until OK or Cancel hides the dialog, so result
		// already holds the choice when it is returned.
		setVisible(true);
		return result;
	}
	/**
	 * Adds the OK and Cancel buttons to the dialog
	 *
	 */
	private void addButtons() {

		JPanel buttonPanel = new JPanel();
		// Create Ok button
		JButton okButton = new JButton(StringDecoder.decode("")); 
		okButton.setPreferredSize(new Dimension(75, 25));
		okButton.addActionListener(new  ActionListener() {

			public void actionPerformed(ActionEvent e) {
				result = textPane.getText();
				setVisible(false);
				
			}});
		JButton cancelButton = new JButton(StringDecoder.decode(""));
		cancelButton.setPreferredSize(new Dimension(75, 25));

		cancelButton.addActionListener(new  ActionListener() {

			public void actionPerformed(ActionEvent e) {
				result = null;
				setVisible(false);
				
			}});
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		contentPanel.add(buttonPanel,  StringDecoder.decode(""));
	}
	private void hideAfter(final int millis) {
		// Waits on a new thread via FileUtils2.pause, then hides through showText, which hands the
		// change back to the event thread.
		Runnable runnable = new Runnable() {
			public void run() {
				FileUtils2.pause(millis);
				showText("");
			}
		};
		new Thread(runnable).start();
	}

}
