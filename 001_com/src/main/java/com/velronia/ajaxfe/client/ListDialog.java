/*
 * Modal dialog that shows a message above a list box of the given values, with two buttons below
 * it. Both buttons call the ConfirmHandler before hiding the dialog and pass back the requestId
 * the dialog was built with. Confirming sends the selected item's text through onConfirm, and
 * cancelling calls onCancel.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Dialog box offering the user a list of options to choose from.
 * 
 */
public class ListDialog extends DialogBox {

	private DockPanel layout;
	private HTML message;
	private ListBox listBox;
	private ConfirmHandler listener;

	/**
	 * The superclass call turns off auto-hide and makes the dialog modal, so the user has to
	 * answer through a button. buildLayout must run before setWidget because buildLayout is what
	 * creates layout.
	 */
	public ListDialog(final ConfirmHandler listener, final int requestId, String title, String text, String[] values,
			int defaultCancelIndex) {
		// Use this opportunity to set the dialog's caption.
		super(false, true);
		this.listener = listener;
		setText(title);
		buildLayout(text, values, requestId, defaultCancelIndex);
		setWidget(layout);
	}

	private void buildLayout(String text, String[] values, final int requestId, int defaultCancelIndex) {
		layout = new DockPanel();
		message = new HTML(text);
		listBox = new ListBox();
		final Button ok = new Button(unnamed.L.m(""));
		final Button cancel = new Button(unnamed.L.m(""));

		// values must be non-null; items are added in array order, so the text reported on confirm
		// is always one of these strings.
		for (String item : values) {
			listBox.addItem(item);
		}

		ok.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				confirmSelection(requestId);
			}
		});

		cancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The handler is notified before the dialog hides, in the same order that
				// confirmSelection uses.
				listener.onCancel(requestId);
				ListDialog.this.hide();
			}
		});

		VerticalPanel dialogContents = new VerticalPanel();
		dialogContents.setStyleName(unnamed.L.m(""));
		message.setStyleName(unnamed.L.m(""));
		listBox.setStyleName(unnamed.L.m(""));
		ok.setStyleName(unnamed.L.m(""));
		cancel.setStyleName(unnamed.L.m(""));

		dialogContents.add(message);
		dialogContents.add(listBox);
		FlowPanel h = new FlowPanel();
		h.add(ok);
		h.add(cancel);

		layout.add(dialogContents, DockPanel.NORTH);
		layout.add(h, DockPanel.SOUTH);
	}

	private void confirmSelection(int requestId) {
		// Reports the selected item's text, not its index; with an empty values array there is no
		// item to select.
		String value = listBox.getSelectedItemText();
		listener.onConfirm(requestId, value);
		hide();
	}
}
