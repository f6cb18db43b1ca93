/*
 * Asks the user for one line of text in a dialog and hands the result to a SubmitListener, using a
 * masked field when requested. buildUi must run before setWidget because it creates layoutPanel
 * and inputBox. submit reads inputBox, passes the text with the stored flag and prompt id to the
 * listener, then hides the dialog. Enter in the field and the submit button both go through
 * submit, while cancel only hides, so the listener hears nothing on cancel.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import unnamed.StringDecoder;

public class PromptDialog extends DialogBox
{
	private DockPanel layoutPanel;
	private TextBox inputBox;

	private SubmitListener listener;
	private boolean passwordMode;
	private int promptId;

	public PromptDialog(SubmitListener listener, boolean disablePassword, int promptId, String title, String prompt, String value, boolean password)
	{
		// autoHide false and modal true, so clicks outside neither close the dialog nor reach
		// other widgets.
		super(false, true);

		this.listener = listener;
		// The disablePassword argument is stored as passwordMode and only echoed back through
		// onSubmit; the separate password argument decides the field type.
		this.passwordMode = disablePassword;
		this.promptId = promptId;
		
		buildUi(prompt, password, value);
		setText(title);
		setWidget(layoutPanel);
	}

	private void submit()
	{
		listener.onSubmit(inputBox.getText(), passwordMode, promptId);
		hide();
	}

	private void buildUi(final String prompt, boolean password, String value)
	{
		layoutPanel = new DockPanel();

		final HTML displayPrompt = new HTML(prompt);
		final VerticalPanel messagePanel = new VerticalPanel();
		final Button submitButton = new Button(StringDecoder.decode(""));
		final Button cancelButton = new Button(StringDecoder.decode(""));
		submitButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				submit();
			}
		});
		cancelButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				hide();
			}
		});

		if (password)
		{
			inputBox = new PasswordTextBox();
		}
		else
		{
			inputBox = new TextBox();
		}
		// A null value leaves the field empty.
		if (value != null)
		{
			inputBox.setText(value);
		}

		inputBox.addKeyUpHandler(new KeyUpHandler()
		{
			public void onKeyUp(KeyUpEvent event)
			{
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
				{
					submit(); 
				}
			}
		});

		// style with CSS
		messagePanel.setStyleName(StringDecoder.decode(""));
		displayPrompt.setStyleName(StringDecoder.decode(""));
		inputBox.setStyleName(StringDecoder.decode(""));
		submitButton.setStyleName(StringDecoder.decode(""));
		cancelButton.setStyleName(StringDecoder.decode(""));

		messagePanel.add(displayPrompt);
		messagePanel.add(inputBox);

		FlowPanel actionsPanel = new FlowPanel();
		actionsPanel.add(submitButton);
		actionsPanel.add(cancelButton);
		
		layoutPanel.add(messagePanel, DockPanel.NORTH);
		layoutPanel.add(actionsPanel, DockPanel.SOUTH);
	}

	public void focusInput()
	{
		inputBox.setFocus(true);
	}
}
