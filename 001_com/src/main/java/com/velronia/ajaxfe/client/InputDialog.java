/*
 * Shows a prompt with a message, one text field and two buttons, and reports the outcome to a
 * ConfirmHandler tagged with the caller's request id. Submitting through the first button or the
 * Enter key passes the typed text to onConfirm and closes the dialog. If the field is empty, an
 * alert is shown instead and the dialog stays open. The second button calls onCancel and closes.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

public class InputDialog extends DialogBox 
{
	private ConfirmHandler listener;
	private HTML messageLabel;
	private DockPanel dockPanel;
	private TextBox inputBox;

	/**
	 * Empty input is rejected here, so onConfirm never receives an empty string. Text made only of
	 * spaces still passes.
	 */
	private void submitInput(int requestId) {
		if (inputBox.getText().length() == 0) {
			Window.alert(unnamed.L.m(""));
			return;
		}

		listener.onConfirm(requestId, inputBox.getText());
		this.hide();
	}

	/**
	 * Both submit paths capture the same requestId, so the handler always gets back the id the
	 * dialog was built with.
	 */
	private void buildUi(String text, final int requestId, String preset) {
		dockPanel = new DockPanel();
		messageLabel = new HTML(text);
		inputBox = new TextBox();
		Button yes = new Button(unnamed.L.m(""));
		Button no = new Button(unnamed.L.m(""));
		yes.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event)
			{
				submitInput(requestId);
			}
		});
		no.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event)
			{
				listener.onCancel(requestId);
				InputDialog.this.hide();
			}
		});
		inputBox.addKeyUpHandler(new KeyUpHandler() {
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					submitInput(requestId);
				}
			}
		});
		// With a null preset the field starts empty.
		if (preset != null) {
			inputBox.setText(preset);
		}
		VerticalPanel vp = new VerticalPanel();
		vp.setStyleName(unnamed.L.m(""));
		messageLabel.setStyleName(unnamed.L.m(""));
		inputBox.setStyleName(unnamed.L.m(""));
		yes.setStyleName(unnamed.L.m(""));
		no.setStyleName(unnamed.L.m(""));
		vp.add(messageLabel);
		vp.add(inputBox);
		FlowPanel fp = new FlowPanel();
		fp.add(yes);
		fp.add(no);
		dockPanel.add(vp, DockPanel.NORTH);
		dockPanel.add(fp, DockPanel.SOUTH);
	}

	public InputDialog(ConfirmHandler listener, final int requestId, String title, String text,
			String preset) {
		// With auto-hide off and modal on, the dialog closes only through its own buttons or
		// Enter.
		super(false, true);
		this.listener = listener;
		this.setText(title);
		buildUi(text, requestId, preset);
		this.setWidget(dockPanel);
	}
}
