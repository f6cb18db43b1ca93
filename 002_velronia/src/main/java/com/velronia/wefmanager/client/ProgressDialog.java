package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import unnamed.StringDecoder;

/**
 * A modal dialog that shows the progress of an ongoing transfer and lets the user
 * proceed with or cancel it.<br>
 * <br>
 * In editable mode the target path can be changed in this dialog.
 */
@SuppressWarnings("serial")
public class ProgressDialog extends JDialog {

	/** The height of this dialog */
	private static final int DIALOG_HEIGHT = 360;
	/** The width of this dialog */
	private static final int DIALOG_WIDTH = 450;
	/** Panel style with a titled border */
	private static final int DEFAULT_GAP = 2;
	/** Empty text */
	private static final String EMPTY_TEXT = "";
	/** Empty text */
	private static final String EMPTY_TITLE = "";
	/** Empty text */
	private static final String EMPTY_TOOLTIP = "";
	/** Empty text */
	private static final String EMPTY_ERROR = "";
	/** Main content panel */
	private JPanel contentPanel;
	/** Progress bar */
	private JProgressBar progressBar;
	/** Shows the size */
	private JLabel sourceLabel;
	/** Shows the elapsed time */
	private JLabel nameLabel;
	/** Shows the estimated remaining time */
	private JLabel typeLabel;
	/** Shows the count and state */
	private JLabel countLabel;
	/** Shows the transferred bytes */
	private JLabel valueLabel;
	/** Shows the current transfer rate */
	private JLabel detailLabel;
	/** Path field */
	private JTextField pathField;
	/** Component the dialog is positioned relative to */
	private Component parent;
	/** Check box */
	private JCheckBox optionBox;
	/** Receives the user's choices */
	private StatusCallback callback;
	/** The button to proceed with the operation */
	private JButton okButton = new JButton(EMPTY_TEXT);
	/** Shows the countdown and status messages */
	private JLabel statusLabel;
	/** Default cancel button */
	private JButton cancelButton = new JButton(StringDecoder.decode(EMPTY_TEXT));
	/** A common border for panels */
	private Border panelBorder;
	/** Set when the user cancels; cleared once the operation is confirmed */
	private boolean cancelled;
	/** Information icon next to the path */
	private JLabel iconLabel;
	/** Default padding */
	private EmptyBorder padding;
	/** Set to stop the periodic progress updates */
	boolean stopped;
	/** Panel style with a bevelled border */
	private static final int MODE_SINGLE = 1;
	/** If it is true, user can choose a new path */
	private boolean editable;

	/**
	 * Creates the dialog and lays out its components
	 */
	public ProgressDialog(final Window owner, final Component par, final StatusCallback cb, final boolean em, final String doc){
		super(owner);
		padding = new EmptyBorder(5,5,5,5); 
		panelBorder = new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED), new EmptyBorder (5, 5, 5, 5));  
		contentPanel = new JPanel();
		progressBar = new JProgressBar();
		sourceLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
		nameLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
		typeLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
		countLabel = new JLabel(EMPTY_TEXT);
		valueLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
		detailLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
		statusLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
		optionBox = new JCheckBox(StringDecoder.decode(EMPTY_TEXT));
		stopped = false;
		cancelled = true;
		setModal(true);
		parent = par;
		editable = em;
		callback = cb;
		contentPanel.setLayout(new BorderLayout());
		getContentPane().add(contentPanel);
		contentPanel.setPreferredSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
		if (em){
			setTitle(StringDecoder.decode(EMPTY_TITLE));	
		}else{
			setTitle(StringDecoder.decode(EMPTY_TITLE));	
		}
		pack();
		setLocationRelativeTo(par);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		buildLayout();
	}
	
	/**
	 * Prepares the layout for {@link ProgressDialog}
	 */
	private void buildLayout(){
		JPanel mainPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		mainPanel.setLayout(null); // absolute positioning
		
		{ // Top level panels
			JPanel bottomPanel = new JPanel();
			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(statusLabel, StringDecoder.decode(EMPTY_TEXT));
			bottomPanel.add(buttonPanel, StringDecoder.decode(EMPTY_TEXT));
			contentPanel.add(mainPanel, StringDecoder.decode(EMPTY_TEXT));
			contentPanel.add(bottomPanel, StringDecoder.decode(EMPTY_TEXT));
		}
		
		int ypos = 10;
		int step = 23;
		{
			JPanel editPanel = createBorderedPanel(DEFAULT_GAP, EMPTY_TEXT);
			editPanel.setBounds(10, ypos, DIALOG_WIDTH-20, DIALOG_HEIGHT-70);
			editPanel.setLayout(null);
			mainPanel.add(editPanel);
			JLabel pathLabel = new JLabel(editable ? StringDecoder.decode(EMPTY_TEXT) : StringDecoder.decode(EMPTY_TEXT)); 
			pathLabel.setBounds(10, ypos + (0 * step), DIALOG_WIDTH-110, 25);
			pathField = new JTextField(AppHome.getInstance().getHomeDirectory().getAbsolutePath());
			pathField.setBounds(10, ypos + (1 * step), DIALOG_WIDTH-110, 25);
			pathField.setEditable(editable);
			
			JButton browseButton = new JButton();
			loadIcon (browseButton, StringDecoder.decode(EMPTY_TEXT));
			browseButton.setBounds(DIALOG_WIDTH - 95, ypos + (1 * step), 25, 25);
			browseButton.setToolTipText(StringDecoder.decode(EMPTY_TEXT));
			browseButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent arg0) {
					choosePath();
				}
			});
			URL infoImageUrl = getClass().getResource(StringDecoder.decode(EMPTY_TEXT));
			if (infoImageUrl != null){
				iconLabel = new JLabel(new ImageIcon(infoImageUrl));
			
			}else{
				iconLabel = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			}
			iconLabel.setBounds(DIALOG_WIDTH - 65, ypos + (1 * step), 25, 25); 
			
			// Counts etc
			JLabel label1 = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			JLabel label2 = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			JLabel label3 = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			JLabel label4 = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			JLabel label5 = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			JLabel label6 = new JLabel(StringDecoder.decode(EMPTY_TEXT));
			
			label1.setBounds(10, ypos + (3 * step), 140, 25);
			label2.setBounds(10, ypos + (4 * step), 140, 25);
			label3.setBounds(10, ypos + (5 * step), 140, 25);
			label4.setBounds(10, ypos + (6 * step), 140, 25);
			label5.setBounds(10, ypos + (7 * step), 140, 25);
			label6.setBounds(10, ypos + (8 * step), 140, 25);
			
			countLabel.setBounds(155, ypos + (3 * step), 140, 25);
			sourceLabel.setBounds(155, ypos + (4 * step), DIALOG_WIDTH-40, 25);
			valueLabel.setBounds(155, ypos + (5 * step), DIALOG_WIDTH-40, 25);
			nameLabel.setBounds(155, ypos + (6 * step), DIALOG_WIDTH-40, 25);
			typeLabel.setBounds(155, ypos + (7 * step), DIALOG_WIDTH-40, 25);
			detailLabel.setBounds(155, ypos + (8 * step), DIALOG_WIDTH-40, 25);
			optionBox.setBounds(155, ypos + (9 * step), DIALOG_WIDTH-180, 25);
			
			progressBar.setBounds(10, ypos + (10 * step) + 10, DIALOG_WIDTH-40, 25);
			progressBar.setMaximum(100);
			
			editPanel.add(pathLabel);
			editPanel.add(pathField);
			editPanel.add(browseButton);
			editPanel.add(iconLabel);
			editPanel.add(label1);
			editPanel.add(label2);
			editPanel.add(label3);
			editPanel.add(label4);
			editPanel.add(label5);
			editPanel.add(label6);
			editPanel.add(countLabel);
			editPanel.add(sourceLabel);
			editPanel.add(valueLabel);
			editPanel.add(nameLabel);
			editPanel.add(typeLabel);
			editPanel.add(detailLabel);
			editPanel.add(optionBox);
			editPanel.add(progressBar);
			
			
			
			browseButton.setVisible(editable);
		}
		
		{ // Bottom panel
			okButton.setText(getButtonText());
			okButton.setPreferredSize(new Dimension(100, 25));
			cancelButton.setPreferredSize(new Dimension(100, 25));
			loadIcon (okButton, StringDecoder.decode(EMPTY_TEXT));
			loadIcon (cancelButton, StringDecoder.decode(EMPTY_TEXT));
			cancelButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					cancelled = true;
					setVisible(false);
				}
			});
			okButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					onConfirm();
				}
			});
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
		}
	}
	
	/**
	 * When called flags this {@link ProgressDialog} to stop infinite updates
	 */
	public void stop(){
		stopped = true;
	}
	
	/**
	 * Method called when the user chooses to proceed with the operation
	 */
	private void onConfirm(){
		cancelled = false;
		if (okButton.getText().equals(EMPTY_TEXT) || okButton.getText().equals(EMPTY_TEXT)){
			callback.cancel();
			okButton.setText(EMPTY_TEXT);
		}else{
			if (editable){
				callback.update(pathField.getText(),  optionBox.isSelected());
			}else {
				callback.startUpload(optionBox.isSelected());
			}
			cancelButton.setEnabled(false);
			okButton.setText(EMPTY_TEXT);
		}
	}
	
	/**
	 * @param statusStats The current progress stats
	 */
	public void startUpdates(final TransferStats statusStats){
		stopped = false;
		final Runnable updateRunner = new Runnable(){
			public void run() {
				while (isVisible()){
					if (stopped){
						break;
					}
					ProgressDialog.this.postProgress(statusStats);
					try{ Thread.sleep(500l);}catch (final InterruptedException ee){/*Ignore*/}					
				}
			}
		};
		(new Thread(updateRunner)).start();
	}
	
	/**
	 * Sets the path shown in the path field
	 * @param path The path to show
	 */
	public void setPath(final String path){
		pathField.setText(path);
	}

	/**
	 * @return Label of the button appropriate for this dialog
	 */
	private String getButtonText(){
		if (editable){
			return "";
		}else {
			return "";
		}
	}
	
	/**
	 * Loads the image icon for an {@link AbstractButton}
	 * @param component The {@link AbstractButton}
	 * @param path Path of the image
	 */
	private void loadIcon (AbstractButton component, String path){
		try{
			final ImageIcon icon = IconCache.getInstance().getIcon(path);
			if (icon == null){
				final String msg = StringDecoder.decode(EMPTY_TEXT) + path + StringDecoder.decode(EMPTY_TEXT);
				PerfLog.logAt( 30000, this, msg);
				return;
			}
			component.setIcon(icon);
		}catch (final Exception e){
			final String msg = StringDecoder.decode(EMPTY_TEXT) + path + StringDecoder.decode(EMPTY_TEXT) + e.getMessage();
			PerfLog.logAt( 30000, this, msg);
		}
	}

	/**
	 * Posts the progress updates on the UI thread
	 * @param statusStats The current stats
	 */
	public void postProgress(final TransferStats statusStats){
		Runnable pro = new Runnable(){
			public void run() {
				applyProgress(statusStats);
			}			
		};
		if (SwingUtilities.isEventDispatchThread()){
			pro.run();
		}else{
			SwingUtilities.invokeLater(pro);
		}
	}

	/**
	 * Shows the given progress values in the labels and the progress bar
	 * @param statusStats The current stats
	 */
	public void applyProgress(final TransferStats statusStats){
		countLabel.setText(statusStats.getKind() + StringDecoder.decode(EMPTY_TEXT) + statusStats.getState());
		if (statusStats.getState() == 1){
			sourceLabel.setText(FileUtils2.formatSize(statusStats.getSize()) + StringDecoder.decode(EMPTY_TEXT));
			nameLabel.setText(FileUtils2.formatDuration(statusStats.getIntervalElapsed()));
			typeLabel.setText(FileUtils2.formatDuration(statusStats.getRemainingEstimate()));
			valueLabel.setText(FileUtils2.formatSize(statusStats.getIntervalBytes()) + StringDecoder.decode(EMPTY_TEXT));
			detailLabel.setText(statusStats.getRateText());
		}else {
			sourceLabel.setText(FileUtils2.formatSize(statusStats.getSize()) + EMPTY_TEXT + FileUtils2.formatSize(statusStats.getTotal()) + StringDecoder.decode(EMPTY_TEXT));
			nameLabel.setText(FileUtils2.formatDuration(statusStats.getIntervalElapsed()) + EMPTY_TEXT + FileUtils2.formatDuration(statusStats.getElapsed()));
			typeLabel.setText(FileUtils2.formatDuration(statusStats.getRemainingEstimate()));
			valueLabel.setText(FileUtils2.formatSize(statusStats.getIntervalBytes()) + EMPTY_TEXT + FileUtils2.formatSize(statusStats.getTransferred()) + StringDecoder.decode(EMPTY_TEXT));
			detailLabel.setText(statusStats.getRateText());
		}
		if (statusStats.getPercent() < 0 || statusStats.getPercent() > 100){
			PerfLog.logAt( 40000, this, StringDecoder.decode(EMPTY_TEXT) + statusStats.getPercent() + StringDecoder.decode(EMPTY_TEXT) + statusStats.getTotal() + StringDecoder.decode(EMPTY_TEXT) + statusStats.getTransferred() );
		}else{
			progressBar.setValue(statusStats.getPercent());
		}
	}
	
	/** Set when the updates of a {@link ProgressTracker} are to stop (read by {@link ProgressPoller}). */
	boolean aborted;

	/**
	 * Shows the progress of the tracker until the dialog closes or {@link #abort()} is called.
	 */
	public void startUpdates(ProgressTracker tPoller) {
		aborted = false;
		new Thread(new ProgressPoller(this, tPoller)).start();
	}

	public void abort() {
		this.aborted = true;
	}

	/**
	 * Posts the tracker's progress on the UI thread
	 */
	public void postUpdate(final ProgressTracker tracker) {
		Runnable runnable = new Runnable() {
			public void run() {
				updateProgress(tracker);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Shows the tracker's values in the labels and the progress bar
	 */
	public void updateProgress(ProgressTracker poller) {
		countLabel.setText(poller.getStatus() + StringDecoder.decode("") + poller.getConcurrency());
		if (poller.getConcurrency() == 1) {
			sourceLabel.setText(FileUtils2.formatSize(poller.getExtraValue()) + StringDecoder.decode(""));
			nameLabel.setText(FileUtils2.formatDuration(poller.getTimeSinceReset()));
			typeLabel.setText(FileUtils2.formatDuration(poller.getEstimatedRemaining()));
			valueLabel.setText(FileUtils2.formatSize(poller.getTransferred()) + StringDecoder.decode(""));
			detailLabel.setText(poller.getFormattedRate());
		} else {
			sourceLabel.setText(FileUtils2.formatSize(poller.getExtraValue()) + "" + FileUtils2.formatSize(poller.getTotal()) + StringDecoder.decode(""));
			nameLabel.setText(FileUtils2.formatDuration(poller.getTimeSinceReset()) + "" + FileUtils2.formatDuration(poller.getElapsed()));
			typeLabel.setText(FileUtils2.formatDuration(poller.getEstimatedRemaining()));
			valueLabel.setText(FileUtils2.formatSize(poller.getTransferred()) + "" + FileUtils2.formatSize(poller.getProgress()) + StringDecoder.decode(""));
			detailLabel.setText(poller.getFormattedRate());
		}
		if (poller.getPercent() >= 0 && poller.getPercent() <= 100) {
			progressBar.setValue(poller.getPercent());
		} else {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + poller.getPercent() + StringDecoder.decode("") + poller.getTotal() + StringDecoder.decode("") + poller.getProgress());
		}
	}

	/**
	 * Lets the user choose a path
	 */
	private void choosePath(){
		final File toHome = FileUtils2.chooseFile(parent, AppHome.getInstance().getHomeDirectory().getAbsolutePath(), EMPTY_TITLE, true, 2);
		if (toHome != null){
			AppHome.getInstance().setHomeDirectory(toHome);
			pathField.setText(toHome.getAbsolutePath());
		}
	}
	
	/**
	 * Shows or hides the information icon
	 * @param value If 0 or -1 or any negative number icon will be hidden
	 */
	public void setIconVisible(final int value){
		iconLabel.setVisible(value > 0);
	}
	
    /**
     * @param style The style specified using static integers in this class
     * @param title Title to be displayed on the border
     * @return A horizontal box where <code>style</code> and <code>title</code> are applied
	 */
	private JPanel createBorderedPanel(final int style, final String title){
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
		result.setAlignmentY(JPanel.TOP_ALIGNMENT);
		result.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		if (style == MODE_SINGLE ){
			result.setBorder(panelBorder);
		}else if (style == DEFAULT_GAP ){
			result.setBorder(new CompoundBorder(new TitledBorder(null, title, TitledBorder.LEFT,TitledBorder.TOP), padding)); 
		}
		return result;
	}
	
	/**
	 * Displays the dialog with appropriate defaults
	 * @param size Value shown in the count label
	 * @param saveAsRequired Initial and enabled state of the option check box
	 */
	public void display(final int size, final boolean saveAsRequired){
		countLabel.setText(size + EMPTY_ERROR);
		optionBox.setSelected(saveAsRequired);
		optionBox.setEnabled(saveAsRequired);
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		startCountdown();
		setVisible(true);
	}

	/**
	 * Starts the background thread that runs the countdown to start the task
	 */
	private void startCountdown(){
		if (editable){
			return;
		}
		final Runnable r = new Runnable( ){
			public void run() {
				for (int i=0; i < 5; i++){
					if (i == 4){ // last iteration
						setStatusText(StringDecoder.decode(EMPTY_TEXT) + (5-i) + StringDecoder.decode(EMPTY_TEXT));
					}else{
						setStatusText(StringDecoder.decode(EMPTY_TEXT) + (5-i) + StringDecoder.decode(EMPTY_TEXT));
					}
					try{ Thread.sleep(1000l);}catch (final InterruptedException e){/*Ignore*/}
				}
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						if (isVisible() && cancelled){ // still showing and not yet confirmed
							setStatusText(StringDecoder.decode(EMPTY_TEXT));
							onConfirm();
							setStatusText(StringDecoder.decode(EMPTY_TEXT));
							return;
						}
						if (cancelled){
							PerfLog.logAt( 10000, this, StringDecoder.decode(EMPTY_TEXT));
							return;
						}
						PerfLog.logAt( 10000, this, StringDecoder.decode(EMPTY_TEXT));
					}
				});
			}
		};
		(new Thread(r)).start();		
	}

	/**
	 * @param newText Text to be set on {@link #statusLabel} asynchronously.
	 */
	private void setStatusText(final String newText){
		final Runnable r = new Runnable(){
			public void run() {
				statusLabel.setText(newText);
			}
		};
		if (SwingUtilities.isEventDispatchThread()){
			r.run();
		}else{
			SwingUtilities.invokeLater(r);
		}
	}
	
}
