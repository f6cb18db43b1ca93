/*
 * A dialog with a scrolling text area above a single button. Clicking the button hides the dialog
 * rather than disposing it, so the same instance can be shown again after setMessage or
 * setButtonText changes its content. Its size is fixed at construction by pack, from the 400x300
 * scroll pane and the 30-pixel-high button strip.
 */
package com.velronia.w.dragdrop.dialog;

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

/********************************************************************************
 *
 * A dialog box with a text area and a button that hides it. The text of
 * the button and the text area can be set
 * 
 ********************************************************************************/
public class MessageDialog extends JDialog
{
	private JPanel contentPanel = new JPanel();
	private JButton button;
	private JTextArea textArea;

	public void setButtonText(String text)
	{
		button.setText(text);
	}

	public void setMessage(String message)
	{
		textArea.setText(message);
	}

	public MessageDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		textArea = new JTextArea();
		button = new JButton(StringDecoder.decode(""));

		contentPanel.setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane(textArea);
		JPanel jp = new JPanel();
		jp.setPreferredSize(new Dimension(10, 30));
		jsp.setPreferredSize(new Dimension(400, 300));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Hiding keeps the window, so a later setVisible(true) reuses it with its current
				// text.
				MessageDialog.this.setVisible(false);
			}
		});
		contentPanel.add(jsp, StringDecoder.decode(""));
		contentPanel.add(jp, StringDecoder.decode(""));
		jp.add(button);
		this.add(contentPanel);
		// pack must come after every add, so the preferred sizes set above decide the window size;
		// centering on the owner then uses that size.
		pack();
		setLocationRelativeTo(owner);
	}
}
