/*
 * Shows a modal panel with the details of the current upload, laid out as a grid of caption and
 * value labels with a status icon and an action button. Status updates count one particular status
 * text as an error, and five of them close the panel. Closing passes any pending action to the
 * MessageSink as a titled message and then clears it. setAwaitingInput resets the count and the
 * button text for a fresh round.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

public class UploadStatusPopup extends PopupPanel {
	private Label messageLabel;
	private Label typeLabel;
	private Label statusLabel;
	/**
	 * Counts matching status texts since the last setAwaitingInput call; hide does not reset it.
	 */
	private int errorCount = 0;
	private Label choiceLabel = new Label(unnamed.L.m(""));
	private Label pathLabel;
	private Label nameLabel;
	private Image statusIcon;
	private String pendingAction;
	private Button actionButton;
	private boolean awaitingInput = false;
	private Label detailLabel;
	private MessageSink listener = null;
	
	public UploadStatusPopup(final MessageSink messageSink) {
		statusLabel = new Label();
		detailLabel = new Label();
		messageLabel = new Label();
		nameLabel = new Label();
		typeLabel = new Label();
		pathLabel = new Label();
		statusIcon = new Image(unnamed.L.m(""));
		actionButton = new Button("");
		this.listener = messageSink;
		addStyleName(unnamed.L.m(""));
		statusIcon.addStyleName(unnamed.L.m(""));

		// Auto-hide is off and the panel is modal, so it goes away only through hide, whether
		// called from outside or by updateStatus.
		setAutoHideEnabled(false);
		setModal(true);
		Label label1 = new Label(unnamed.L.m(""));
		Label label2 = new Label(unnamed.L.m(""));
		Label label3 = new Label(unnamed.L.m(""));
		Label label4 = new Label(unnamed.L.m(""));
		Label label5 = new Label(unnamed.L.m(""));
		Label label6 = new Label(unnamed.L.m(""));
		Label label7 = new Label(unnamed.L.m(""));
		
		label1.addStyleName(unnamed.L.m(""));
		label2.addStyleName(unnamed.L.m(""));
		label3.addStyleName(unnamed.L.m(""));
		label7.addStyleName(unnamed.L.m(""));
		label4.addStyleName(unnamed.L.m(""));
		label5.addStyleName(unnamed.L.m(""));
		label6.addStyleName(unnamed.L.m(""));
		// The grid has nine rows and three columns. An image sits at the top left, captions fill
		// column 1 in rows 0 to 6 with their values beside them in column 2, the status icon is in
		// row 7 and the button in row 8.
		Grid g = new Grid(9, 3);
		g.setWidget(0,0, new Image(unnamed.L.m("")));
		g.setWidget(0,1, label1);
		g.setWidget(1,1, label2);
		g.setWidget(2,1, label3);
		
		g.setWidget(3,1, label4);
		g.setWidget(4,1, label5);
		g.setWidget(5,1, label6);
		g.setWidget(6,1, label7);

		g.setWidget(0,2, choiceLabel);
		g.setWidget(1,2, statusLabel);
		g.setWidget(2,2, detailLabel);
		g.setWidget(3,2, nameLabel);

		g.setWidget(4,2, typeLabel);
		g.setWidget(5,2, pathLabel);
		g.setWidget(6,2, messageLabel);

		g.setWidget(7,2, statusIcon);
		
		g.setWidget(8,2, actionButton);


		messageLabel.setWidth(unnamed.L.m(""));
		this.setWidget(g);

		actionButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent arg0) {
				if (choiceLabel != null) {
					String action = choiceLabel.getText();
					// An empty choice text makes the click do nothing. Otherwise the button text
					// changes and the choice is forwarded to the sink.
					if (action.length() > 0) {
						actionButton.setText(unnamed.L.m(""));
						listener.showMessage(choiceLabel.getText());
					}
				}
			}
		});
		actionButton.setStyleName(unnamed.L.m(""));
	}
	
	public int getErrorCount() {
		return errorCount;
	}
	
/**
 * Sets the detail text right under the status line
 * @param value
 */
	public void setDetailLabel(String value) {
		this.detailLabel.setText(value);
	}
	
	public void setChoiceLabel(String value) {
		this.choiceLabel.setText(value);
	}


	@Override
	public void hide() {
		super.hide();
		awaitingInput  = false;
		// pendingAction is cleared right after this, so each pending action reaches the sink at
		// most once, even when hide runs repeatedly.
		if (pendingAction != null && pendingAction.length() > 0)
			listener.showTitledMessage(unnamed.L.m(""), pendingAction);
		pendingAction = null;
	}

	public void showMessage(String header, int icon, String fileName, String url, String fullPath) {
		// The icon number sets the width at two pixels per unit, with a fixed height of 12; for
		// example, icon 50 gives a 100 by 12 icon.
		statusIcon.setPixelSize(icon * 2, 12);
		
		
		// A null or whitespace-only value blanks the label instead of leaving the previous file's
		// text.
		if (fileName != null && fileName.trim().length() != 0) {
			nameLabel.setText(fileName);
		}
		else {
			nameLabel.setText("");
		}

		if (url != null && url.trim().length() != 0) {
			typeLabel.setText(url);
		}
		else {
			typeLabel.setText("");
		}

		if (fullPath != null && fullPath.trim().length() != 0) {
			pathLabel.setText(fullPath);
		}
		else {
			pathLabel.setText("");
		}
		
		messageLabel.setText(header);
	}


	public String getPendingAction() {
		return pendingAction;
	}


	public void setAwaitingInput(boolean value) {
		errorCount = 0;
		actionButton.setText("");
		awaitingInput = value;
	}

	public boolean isAwaitingInput() {
		return awaitingInput;
	}


	public void setPendingAction(String action) {
		this.pendingAction = action;
	}
	public void updateStatus(String value) {
		this.statusLabel.setText(value);
		if (value != null && value.equalsIgnoreCase(unnamed.L.m(""))) {
			errorCount++;
		}
		// Once the count reaches 5, every later update calls hide again until setAwaitingInput
		// resets the count. The pending action is shown only on the first of those calls, unless a
		// new one is set in between.
		if (errorCount >= 5) {
			hide();
		}
	}
}
