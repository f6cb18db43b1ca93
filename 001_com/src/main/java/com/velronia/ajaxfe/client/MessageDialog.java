package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;

public class MessageDialog extends DialogBox {

	public MessageDialog(String title, String content, String buttontext) {
		// Set the dialog box's caption.
		setText(title);

		// Create a button to dismiss the dialog.
		final Button ok = new Button(buttontext);
		ok.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				MessageDialog.this.hide();
			}
		});
		ok.setStyleName(unnamed.L.m(""));

		// Create a panel, to which we will add our contents.
		VerticalPanel panel = new VerticalPanel();
		HTML text = new HTML(content);
		text.setStyleName(unnamed.L.m(""));
		panel.add(text);
		panel.add(ok);
		panel.setCellHorizontalAlignment(ok, HasHorizontalAlignment.ALIGN_CENTER);
		setWidget(panel);
	}
}
