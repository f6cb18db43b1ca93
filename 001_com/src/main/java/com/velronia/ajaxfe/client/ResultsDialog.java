/*
 * Modal dialog that lists, as escaped HTML, the names of the JobStatus items whose state is 0,
 * with two buttons that report back to a ResponseHandler. The success button first moves every
 * state-0 item to state 2 in place through acknowledgeAll, then passes the same JobStatus to
 * onResponse. The other button passes it untouched to onError, and both buttons hide the dialog
 * afterwards.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ResultsDialog extends DialogBox {

	private ResponseHandler owner;
	private DockPanel layout;
	private HTML content;
	private Label titleLabel;

	/**
	 * The list is built once, at construction, so later state changes in results do not show here.
	 * String.valueOf turns a null name into "null", and htmlEscape keeps names from being read as
	 * markup. With no state-0 items, only the opening and closing fragments are written.
	 */
	private void populateContent(final JobStatus results) {
		// Create the output list
		content = new HTML();
		StringBuffer sb = new StringBuffer();
		sb.append(unnamed.L.m(""));
		int i;

		for (i = 0; i < results.getItems().length; i++) {
			if (results.getItems()[i].getState() == 0) {
				sb.append(unnamed.L.m(""))
						.append(SafeHtmlUtils.htmlEscape(String.valueOf(results.getItems()[i].getName())))
						.append(unnamed.L.m(""));
			}
		}

		sb.append(unnamed.L.m(""));
		content.setHTML(sb.toString());
	}

	/**
	 * Changes the caller's items in place, and items in any state other than 0 keep it. This runs
	 * before onResponse so the handler sees the updated states.
	 */
	protected void acknowledgeAll(final JobStatus results) {
		int i = 0;
		JobItem[] items = results.getItems();
		while (i < items.length) {
			if (items[i].getState() == 0) {
				items[i].setState(2);
			}
			i++;
		}
	}

	private void buildLayout(String title, final JobStatus results) {
		layout = new DockPanel();
		titleLabel = new Label(title);
		final Button success = new Button(unnamed.L.m(""));
		final Button failure = new Button("");

		success.setStyleName(unnamed.L.m(""));
		failure.setStyleName(unnamed.L.m(""));

		final VerticalPanel dialogContents = new VerticalPanel();
		this.addStyleName(unnamed.L.m(""));
		layout.setStyleName(unnamed.L.m(""));

		success.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				ResultsDialog.this.acknowledgeAll(results);
				ResultsDialog.this.owner.onResponse(results);
				ResultsDialog.this.hide();
			}
		});

		failure.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				ResultsDialog.this.owner.onError(results);
				ResultsDialog.this.hide();
			}
		});

		// This call must come before content.setStyleName below, because populateContent is what
		// creates content.
		populateContent(results);
		ScrollPanel scrolling = new ScrollPanel();
		scrolling.setStyleName(unnamed.L.m(""));
		dialogContents.setStyleName(unnamed.L.m(""));
		titleLabel.setStyleName(unnamed.L.m(""));
		content.setStyleName(unnamed.L.m(""));

		scrolling.add(content);
		dialogContents.add(titleLabel);
		dialogContents.add(scrolling);
		FlowPanel h = new FlowPanel();

		h.add(success);
		h.add(failure);
		success.setTitle(unnamed.L.m(""));
		failure.setTitle(unnamed.L.m(""));
		layout.add(dialogContents, DockPanel.NORTH);
		layout.add(h, DockPanel.SOUTH);
	}

	public ResultsDialog(ResponseHandler owner, String title, JobStatus results) {
		// Use this opportunity to set the dialog's caption.
		super(false, true);
		this.owner = owner;
		setText(unnamed.L.m(""));
		buildLayout(title, results);
		setWidget(layout);
	}
}
