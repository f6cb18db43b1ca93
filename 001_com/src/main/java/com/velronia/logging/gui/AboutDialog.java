/*
 * Shows an about box with an icon panel, four text labels and an OK button, built into nested
 * panels by buildUi. The labels take their text from the name, version, date and author fields
 * when buildUi runs, so changing those fields later does not change the labels. Pressing OK or
 * closing the window both call closeDialog, which disposes the dialog. The icon resource is looked
 * up relative to LogServerFrame.
 */
package com.velronia.logging.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import unnamed.StringDecoder;

public class AboutDialog extends JDialog implements ActionListener {
	JPanel mainPanel = new JPanel();
	BorderLayout mainLayout;
	JPanel bodyPanel;
	BorderLayout bodyLayout;
	JPanel buttonPanel;
	JPanel imagePanel;
	JButton okButton;
	JLabel iconLabel;
	ImageIcon icon;
	JPanel textPanel;
	GridLayout gridLayout;
	FlowLayout flowLayout;
	JLabel nameLabel;
	String nameText = "";
	JLabel versionLabel;
	String versionText = "";
	JLabel dateLabel;
	String dateText = "";
	JLabel authorLabel;
	String authorText = "";

	/**
	 * Components and layouts are created before buildUi uses them. enableEvents makes
	 * processWindowEvent receive window events.
	 */
	public AboutDialog(Frame owner) {
		super(owner);
		bodyPanel = new JPanel();
		buttonPanel = new JPanel();
		imagePanel = new JPanel();
		textPanel = new JPanel();
		okButton = new JButton();
		iconLabel = new JLabel();
		nameLabel = new JLabel();
		versionLabel = new JLabel();
		dateLabel = new JLabel();
		authorLabel = new JLabel();
		icon = new ImageIcon();
		mainLayout = new BorderLayout();
		bodyLayout = new BorderLayout();
		// One FlowLayout instance serves both buttonPanel and imagePanel.
		flowLayout = new FlowLayout();
		gridLayout = new GridLayout();
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			buildUi();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) closeDialog();
	}

	private void buildUi() throws Exception {
		icon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode("")));
		iconLabel.setIcon(icon);
		this.setTitle(StringDecoder.decode(""));
		mainPanel.setLayout(mainLayout);
		bodyPanel.setLayout(bodyLayout);
		buttonPanel.setLayout(flowLayout);
		imagePanel.setLayout(flowLayout);
		imagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Four rows in one column give each of the four labels its own row.
		gridLayout.setRows(4);
		gridLayout.setColumns(1);
		nameLabel.setText(nameText);
		versionLabel.setText(versionText);
		dateLabel.setText(dateText);
		authorLabel.setText(authorText);
		textPanel.setLayout(gridLayout);
		// The 60-pixel left inset sets the text apart from the icon side.
		textPanel.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 10));
		okButton.setText(StringDecoder.decode(""));
		okButton.addActionListener(this);
		imagePanel.add(iconLabel, null);
		bodyPanel.add(imagePanel, StringDecoder.decode(""));
		getContentPane().add(mainPanel, null);
		textPanel.add(nameLabel, null);
		textPanel.add(versionLabel, null);
		textPanel.add(dateLabel, null);
		textPanel.add(authorLabel, null);
		bodyPanel.add(textPanel, StringDecoder.decode(""));
		buttonPanel.add(okButton, null);
		mainPanel.add(buttonPanel, StringDecoder.decode(""));
		mainPanel.add(bodyPanel, StringDecoder.decode(""));
		this.setResizable(true);
	}

	void closeDialog() {
		this.dispose();
	}

	protected void processWindowEvent(WindowEvent e) {
		// The dialog is disposed before the superclass handles the closing event.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) closeDialog();
		super.processWindowEvent(e);
	}
}
