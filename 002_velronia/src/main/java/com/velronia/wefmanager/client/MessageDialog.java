/*
 * Shows text in an undecorated, always-on-top dialog centered on its owner, in one of two modes.
 * Read-only mode is non-modal: showMessage displays the text, a click on the text calls
 * showMessage again, and a positive auto-hide delay starts a timer thread that calls showMessage
 * after that many milliseconds. Editable mode is modal with two buttons: prompt blocks in
 * setVisible until a button sets result and hides the dialog, then returns the edited text or
 * null.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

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

public class MessageDialog extends JDialog {
	private JPanel contentPanel = new JPanel();
	private Container owner;
	private JTextPane textPane;


	/**
	 * Swing components must be changed on the event dispatch thread, so the update runs at once
	 * there and is queued otherwise; a null or blank message hides the dialog instead of showing
	 * it.
	 */
	public void showMessage(final String message) {		
		Runnable run= new Runnable() {
			public void run() {
				if(message== null || message.trim().length()== 0)
					setVisible(false);
				else {
					textPane.setText(message);
					setVisible(true);	
				}
			}
		};
		
		// Centering runs on the caller's thread before the text update, so it uses the size set by
		// the last pack.
		FileUtils2.centerOn(this, owner);
		if( SwingUtilities.isEventDispatchThread())
			run.run();
		else
			SwingUtilities.invokeLater(run);
	}
	
	public MessageDialog(Container owner, boolean readOnly, int autoHideInMillis){
		super();
		setModal(false);
		setUndecorated(true);
		this.owner = owner;
		contentPanel.setPreferredSize(new Dimension(400,225));
		contentPanel.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		contentPanel.setLayout(new BorderLayout());
		
		textPane = new JTextPane();
		textPane.setContentType("");
		textPane.setText("");
		textPane.setBackground(new Color(255, 255, 231));
		JScrollPane scrollPane= new JScrollPane(textPane);
		contentPanel.add(scrollPane, StringDecoder.decode(""));
		
		// The timer thread starts in the constructor, so the delay counts from construction rather
		// than from the first showMessage.
		if(autoHideInMillis > 0)
			runTaskAndHide(autoHideInMillis);
		
		if (readOnly) {
			textPane.setEditable(false);
			textPane.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
		    		showMessage("");
		    	}				
			});
		}
		else {
			// Modal only in editable mode, which is what makes prompt's setVisible wait for a
			// button.
			setModal(true);
			buildButtons();
		}
		getContentPane().add(contentPanel);
		try {
			// setAlwaysOnTop may throw a SecurityException where it is not permitted; the failure
			// is printed and the dialog still works without it.
			setAlwaysOnTop(true);
			}
		catch(Exception e) {System.out.println(StringDecoder.decode("")+ e.getMessage());}

		this.pack();
	}
	
	/**
	 * Text confirmed with the first button, null when cancelled.
	 */
	private String result = null;

	/**
	 * Shows the prompt text and returns the confirmed text.
	 */
	public String prompt(String promptText) {
		// result is not reset here, so it still holds the previous prompt's answer until a button
		// overwrites it.
		textPane.setText(promptText);
		FileUtils2.centerOn(this, owner);
		setVisible(true);
		// setVisible will block until the user finish dealing with the dialog.
		return result;
	}
	

	private void buildButtons() {
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton(StringDecoder.decode(""));
		okButton.setPreferredSize(new Dimension(75,25));
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// OK copies the full pane text, including the user's edits, before hiding the
				// dialog releases prompt.
				result = textPane.getText();
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton(StringDecoder.decode(""));
		cancelButton.setPreferredSize(new Dimension(75,25));
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				result = null;
				setVisible(false);
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		contentPanel.add(buttonPanel, StringDecoder.decode(""));
	}
	
	/**
	 * The wait runs on its own thread so the constructor is not blocked; showMessage then routes
	 * the update through the event thread.
	 */
	private void runTaskAndHide(final int millisec) {
		Runnable clapTask = new Runnable() {
			public void run() {
				FileUtils2.pause(millisec);
				showMessage("");
			}
		};
		Thread thread = new Thread(clapTask);
		thread.start();
	}

}
