/*
 * Shows a status bar with a bold message label, a title label, and a detail label in an etched
 * border. The constructor builds the layout once, and the setters replace label texts. Only
 * setDetailText switches to the event dispatch thread. setMessage, showMessage and setTitle change
 * the label on the calling thread.
 */
package com.velronia.dragdrop.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import unnamed.StringDecoder;

public class StatusBar extends JPanel {
	
	private BorderLayout outerLayout 	= new BorderLayout();	
	private JLabel messageLabel			= new JLabel();	
	private JLabel titleLabel			= new JLabel();	
	private JPanel detailPanel			= new JPanel();	
	private BorderLayout contentLayout	= new BorderLayout();	
	private JLabel detailLabel			= new JLabel();

	public void setDetailText( String str) {
		// The text is copied into a final local so the anonymous Runnable can capture it.
		final String text = str;
		Runnable runnable = new Runnable() {
			public void run() {
				detailLabel.setText( text);
			}
		};
		// On the event dispatch thread the text is set at once. From any other thread the change
		// is queued with invokeLater, so it is applied later.
		if( SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater( runnable);
		}
	}
	
	public void showMessage( String str) {
		setMessage( str);
	}
	
	public StatusBar() {
		// The width of 10 is only a hint that the parent layout can stretch. The height of 20
		// keeps the bar one row tall.
		this.setPreferredSize(new Dimension(10, 20));
		// If building the UI fails, the exception is printed and the bar stays partly built.
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMessage( String message) {
		messageLabel.setText( message);
	}

	public void setTitle( String message) {
		titleLabel.setText( message);
	}
	
	private void buildUi()
		throws Exception {

		messageLabel.setText( StringDecoder.decode( ""));
		messageLabel.setFont(new Font(StringDecoder.decode(""), Font.BOLD, 10));
		this.setLayout(outerLayout);
		titleLabel.setPreferredSize(new Dimension(70, 10));
		detailPanel.setLayout(contentLayout);
		
		detailPanel.setPreferredSize(new Dimension(180, 14));
		detailLabel.setFont(new Font(StringDecoder.decode(""), Font.BOLD, 10));
		detailLabel.setText(StringDecoder.decode( ""));

		add(messageLabel, StringDecoder.decode( ""));
		add(detailPanel, StringDecoder.decode( ""));
		// The title label and the detail label share the inner panel, which sits beside the
		// message label in the outer layout.
		detailPanel.add(titleLabel, StringDecoder.decode(""));
		detailPanel.add(detailLabel, StringDecoder.decode(""));

		detailLabel.setBorder( new EtchedBorder());
		
	}
}
