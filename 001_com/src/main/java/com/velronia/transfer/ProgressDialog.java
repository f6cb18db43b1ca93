/*
 * A modal popup that never auto-hides lays out a nine-row, three-column grid of fixed captions,
 * updatable value labels, a loading image and a cancel button. A polling loop outside the dialog
 * drives it. The caller first calls setRunning, then pushes each update through setHeader,
 * reportStatus, setDescription and showDetails. reportStatus counts status strings that match a
 * fixed value without regard to case, and hides the dialog once five have accumulated. hide also
 * clears the running flag, which the poller reads through isRunning to stop itself, and the cancel
 * button passes the current header text to the StatusListener given at construction.
 */
package com.velronia.transfer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

import unnamed.StringDecoder;

/**
 * A modal popup that shows the progress of an upload. 
 *
 */ 
public class ProgressDialog extends PopupPanel {

	/**
	 * Counts matching status strings since the last setRunning call; reaching 5 makes reportStatus
	 * hide the dialog.
	 */
	private int failureCount = 0;
	private Label detailLabel;
	private Label extraLabel;
	private Button cancelButton;
	private Label headerLabel = new Label(StringDecoder.decode(""));
	private Image loadingImage;

	private Label nameLabel;

	/**
	 * The cancel handler calls this without a null check, so the constructor argument must not be
	 * null for cancel to work.
	 */
	private StatusListener listener = null; 
	private Label messageLabel;
	private Label progressLabel;
	private boolean running;
	private Label typeLabel;
	
	/**
	 * Stop the process.
	 */
	@Override
	public void hide() {

		// Clearing running after super.hide lets a poller that reads isRunning stop on its next
		// cycle.
		super.hide();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void setHeader(String header) {
		headerLabel.setText(header);
	}
	
	/**
	 * Create a progress dialog object that can be used while transfers are running. 
	 * 
	 * @param listener The interface where we report the status so the rest of the system can be notified. 
	 */
	public ProgressDialog(StatusListener listener) { 

		messageLabel = new Label();
		progressLabel = new Label();
		nameLabel = new Label();
		typeLabel = new Label();
		detailLabel = new Label(); 
		extraLabel = new Label();

		loadingImage = new Image(StringDecoder.decode("")); 
		running = false;

		cancelButton = new Button("");

		this.listener = listener;
		
		addStyleName(StringDecoder.decode(""));
		loadingImage.addStyleName(StringDecoder.decode("")); 
		// With auto-hide off and modal on, the dialog stays up until hide is called and ignores
		// clicks outside it.
		setAutoHideEnabled(false);
		setModal(true);

		Label type = new Label(StringDecoder.decode(""));
		Label name = new Label(StringDecoder.decode(""));
		Label progress = new Label(StringDecoder.decode(""));
		Label status = new Label(StringDecoder.decode("")); 
		Label detail = new Label(StringDecoder.decode("")); 
		Label extra = new Label(StringDecoder.decode("")); 
		Label cancel = new Label(StringDecoder.decode(""));

		type.addStyleName(StringDecoder.decode(""));
		name.addStyleName(StringDecoder.decode(""));
		progress.addStyleName(StringDecoder.decode(""));

		cancel.addStyleName(StringDecoder.decode(""));

		status.addStyleName(StringDecoder.decode(""));
		detail.addStyleName(StringDecoder.decode(""));
		extra.addStyleName(StringDecoder.decode(""));

		// Build the grid
		Grid grid = new Grid(9, 3);

		// A caption in column 1 and a value in column 2 share a row, so moving one setWidget call
		// changes which caption a value appears beside.
		grid.setWidget(0, 0, new Image(StringDecoder.decode("")));
		grid.setWidget(0, 1, type);
		grid.setWidget(1, 1, name);
		grid.setWidget(2, 1, progress);
		grid.setWidget(3, 1, status);
		grid.setWidget(4, 1, detail);
		grid.setWidget(5, 1, extra);
		grid.setWidget(6, 1, cancel);

		grid.setWidget(0, 2, headerLabel);
		grid.setWidget(1, 2, messageLabel);
		grid.setWidget(2, 2, progressLabel);
		grid.setWidget(3, 2, typeLabel);
		grid.setWidget(4, 2, detailLabel);
		grid.setWidget(5, 2, extraLabel);
		grid.setWidget(6, 2, nameLabel);
		grid.setWidget(7, 2, loadingImage);
		grid.setWidget(8, 2, cancelButton);

		nameLabel.setWidth(StringDecoder.decode(""));

		setWidget(grid);
		
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {

				// A click does nothing while the header is empty; otherwise it changes the button
				// text and passes the header text to the listener.
				if (headerLabel != null && headerLabel.getText().length() > 0) {
					cancelButton.setText(StringDecoder.decode(""));
					ProgressDialog.this.listener.reportStatus(headerLabel.getText());
				}
			}
		});
		
		cancelButton.setStyleName(StringDecoder.decode(""));
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void setRunning(boolean running) {
		
		// Each call resets the failure counter and clears the cancel button text, whether it
		// starts or stops the run.
		failureCount = 0;
		cancelButton.setText("");
		this.running = running;
	}

	public void setDescription(String description) {

		progressLabel.setText(description);

	}

	public void showDetails(String fileName, int size, String type, String name, String extraString) {

		// The width is twice the size argument and the height is fixed at 12 pixels; for example,
		// size 40 gives an 80 by 12 image.
		loadingImage.setPixelSize(size*2, 12);

		// Null or blank values are shown as empty text, so none of these three labels is set to
		// null.
		if (type == null || type.trim().length() == 0) {
			typeLabel.setText("");
		} else {
			typeLabel.setText(type);
		}
		if (name == null || name.trim().length() == 0) {
			detailLabel.setText(""); 
		} else {
			detailLabel.setText(name);
		}
		if (extraString == null || extraString.trim().length() == 0) {
			extraLabel.setText("");
		} else {
			extraLabel.setText(extraString);
		}
		
		nameLabel.setText(fileName);

	}

	public void reportStatus(String string) {

		messageLabel.setText(string);
		
		// The null check lets a null status be shown without throwing; only a case-insensitive
		// match increments the counter.
		if (string != null && string.equalsIgnoreCase(StringDecoder.decode(""))) {
			failureCount++;
		}
		
		// The counter is not reset here, so once it reaches 5 every later report hides the dialog
		// again until setRunning resets it.
		if (failureCount >= 5) {
			hide();
		}

	}
}
