/*
 * Shows a title and a progress bar for the share of the heap that is free, with an info line
 * giving the total heap. The constructor builds the UI and starts a Swing Timer. The timer calls
 * refreshMemory every updateInterval milliseconds, which rewrites the bar and the info label from
 * the Runtime figures. updateState can hide the bar and start or stop that timer.
 */
package com.velronia.dragdrop.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import unnamed.StringDecoder;

/**
 Panel displays a progress bar indicating the percentage of the available memory that is still free.
 */
public class MemoryPanel extends JPanel {

	private JLabel titleLabel = new JLabel();
	private BorderLayout outerLayout = new BorderLayout();

	private final int updateInterval = 1000;	// In milliseconds
	/**
	 * One buffer is reused for both strings built in refreshMemory. It is cleared before each use.
	 */
	private StringBuffer textBuffer = new StringBuffer(512);

	private JProgressBar memoryBar = new JProgressBar();
	private JPanel barPanel = new JPanel();
	private BorderLayout barLayout = new BorderLayout();
	private JLabel infoLabel = new JLabel();

	// In order to be able to disable the refresh timer, we need to keep a record of it
	private Timer refreshTimer = null;

	// Displays as postfix text to help explain that percentage
	private String suffix = "";

	// Displays as prefix text in the info label
	private String prefix = "";

	public void setPrefix( String str) {
		prefix = str;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String s) {
		suffix = s;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * Runs from the Swing Timer, so the updates happen on the event dispatch thread.
	 */
	private void refreshMemory() {

		long available = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();

		textBuffer.setLength( 0);

		// Gives the free share as a whole percentage. For example, 25 MB free out of 100 MB total
		// gives 25.
		textBuffer.append( (int) ( (free * 100) / available)).append( StringDecoder.decode( "")).append( suffix);
		// The bar's maximum and value are both in kilobytes, so its fill matches the percentage in
		// the text.
		memoryBar.setMaximum((int) (available / 1024L));
		memoryBar.setValue((int) (free / 1024L));

		memoryBar.setString( textBuffer.toString());

		textBuffer.setLength( 0);
		// Dividing by 1000 × 1024 turns bytes into an approximate size. For example, 268435456
		// bytes gives 262.
		textBuffer.append( prefix).append( StringDecoder.decode( "")).append( ( (int) (available)) / (1000 * 1024)).append( StringDecoder.decode( ""));

		// This overwrites any text set with setInfo on every refresh.
		infoLabel.setText( textBuffer.toString());
	}

	/**
	 * The bar's visibility is always applied. The timer is changed only after buildUi has created
	 * it, and an enabled call does not restart a timer that is already running.
	 */
	public void updateState(boolean isEnabled, boolean hideBar) {

		memoryBar.setVisible(!hideBar);

		if( refreshTimer == null) {
			// It hasn't been initialized;
			return;
		}

		if (isEnabled && !refreshTimer.isRunning()) {
			refreshTimer.start();
		} else if (!isEnabled) {
			refreshTimer.stop();
		}
	}

	public void setTitleText( String text) {
		titleLabel.setText( text);
	}

	public void setInfo( String text) {
		infoLabel.setText( text);
	}

	public void setTitle(String message) {
		setTitleText( message);
	}

	public MemoryPanel() {
		this.setPreferredSize(new Dimension(10, 20));
		// If building the UI fails, the exception is printed and the panel stays as far as it got,
		// possibly without a timer.
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildUi() throws Exception {

		titleLabel.setText(StringDecoder.decode( ""));
		titleLabel.setFont(new Font(StringDecoder.decode( ""), Font.BOLD, 10));
		this.setLayout(outerLayout);
		memoryBar.setPreferredSize(new Dimension(70, 10));
		barPanel.setLayout(barLayout);

		barPanel.setPreferredSize(new Dimension(180, 14));
		infoLabel.setFont(new Font(StringDecoder.decode(""), Font.BOLD, 10));
		infoLabel.setText(StringDecoder.decode( ""));

		add(titleLabel, StringDecoder.decode( ""));
		add(barPanel, StringDecoder.decode( ""));
		barPanel.add(memoryBar, StringDecoder.decode( ""));
		barPanel.add(infoLabel, StringDecoder.decode( ""));
		// Refresh memory bar every so often
		refreshTimer = new Timer(updateInterval, new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				refreshMemory();
			}
		});

		// The first refresh happens one interval after this call, so the bar has no text until
		// then.
		refreshTimer.start();

		memoryBar.setStringPainted(true);
	}
}
