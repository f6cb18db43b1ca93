/*
 * Builds a dialog that shows a message as HTML above a single centred button whose click hides the
 * dialog. The caller supplies the title, message and caption, and must show the dialog itself,
 * since the constructor does not.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;

import unnamed.StringDecoder;

public class MessageDialog extends DialogBox
{
	public MessageDialog(String title, String message, String buttonCaption)
	{
		setText(title);
		final Button closeButton = new Button(buttonCaption);
		closeButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				hide();
			}
		});
		closeButton.setStyleName(StringDecoder.decode(""));

		final VerticalPanel dialogPanel = new VerticalPanel();
		
		// The message is parsed as HTML, so markup in it is rendered rather than shown as text.
		HTML helpMessage = new HTML(message);
		helpMessage.setStyleName(StringDecoder.decode(""));

		dialogPanel.add(helpMessage);
		dialogPanel.add(closeButton);
		dialogPanel.setCellHorizontalAlignment(closeButton, HasHorizontalAlignment.ALIGN_CENTER);
		setWidget(dialogPanel);
	}
}
