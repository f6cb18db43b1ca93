/*
 * Shows a modal confirmation box with a message and two buttons and reports the user's choice to a
 * ConfirmHandler. The constructor stores the handler, builds the layout and then installs it. Each
 * button calls the handler with the index given at construction and then hides the dialog, so one
 * dialog answers for one item.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * A dialog that  confirms something.
 */
public class ConfirmDialog extends DialogBox {
	private HTML messageHtml;
	private DockPanel layoutPanel;
	private ConfirmHandler listener;


	@SuppressWarnings("deprecation")
	public ConfirmDialog(ConfirmHandler linkListener, final int index, String title, String message) {
		// Auto-hide is off and modal is on, so clicks outside neither close the dialog nor reach
		// the widgets beneath it.
		super(false, true);
		this.listener = linkListener ;
		setText(unnamed.L.m("")); 
		// Must run before setWidget, because it creates layoutPanel.
		buildLayout(message, index);
		this.setWidget(layoutPanel);
	}
	
	
	private void buildLayout(String message, final int index) {
		layoutPanel = new DockPanel();
		messageHtml = new HTML(message);
		final Button okButton = new Button(unnamed.L.m(""));
		final Button cancelButton = new Button(unnamed.L.m(""));
		okButton.addClickHandler( new ClickHandler() {
			public void onClick(ClickEvent event) {
				// The label argument is always empty, so only the index tells the handler which
				// item was confirmed.
				listener.onConfirm(index, "");
				hide();
			}
		});
		cancelButton.addClickHandler( new ClickHandler() {
			public void onClick(ClickEvent event) {
				listener.onCancel(index);
				hide();
			}
		});
		
		VerticalPanel vp = new VerticalPanel();
		FlowPanel buttonsContainer = new FlowPanel();
		
		vp.setStyleName(unnamed.L.m(""));
		messageHtml.setStyleName(unnamed.L.m(""));
		okButton.setStyleName(unnamed.L.m(""));
		cancelButton.setStyleName(unnamed.L.m(""));
		
		vp.add(messageHtml);
		buttonsContainer.add(okButton);
		buttonsContainer.add(cancelButton);
		layoutPanel.add(vp, DockPanel.NORTH);
		layoutPanel.add(buttonsContainer, DockPanel.SOUTH);
	}

}
