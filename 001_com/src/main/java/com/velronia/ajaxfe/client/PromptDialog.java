/*
 * Modal input dialog in which buildUi lays out a message, a plain or password field and OK/Cancel
 * buttons. The constructor stores a ResultListener, a flag and an index. Pressing OK or Enter runs
 * submit, which hands the typed text with that flag and index back to the listener and then hides
 * the dialog. Cancel hides it without calling back.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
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
	private ResultListener callback;
	private DockPanel 	panel;
	private TextBox	inputField;
	private int index;
	private boolean flag;
	
	/**
	 * Call only after construction, because inputField is created by buildUi in the constructor.
	 */
	public void focusInput()
	{
		inputField.setFocus(true);
	}
	
	private void buildUi(String m, boolean isPassword, String value)
	{
		panel = new DockPanel();
		HTML message = new HTML(m);
		Button	okButton = new Button(StringDecoder.decode("")); //$NON-NLS-1$
		Button cancelButton = new Button(StringDecoder.decode("")); //$NON-NLS-1$
		okButton.addClickHandler(new ClickHandler()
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
				PromptDialog.this.hide();
			}			
		});
			
		// The field class decides whether typed characters are masked; both share the same
		// handlers and styling below.
		if (isPassword)
		{
			inputField = new PasswordTextBox();
		}
		else
			inputField = new TextBox();
		// A null value leaves the field empty instead of pre-filling it.
		if (value != null)
			inputField.setText(value);
		inputField.addKeyUpHandler(new KeyUpHandler()
		{
			public void onKeyUp(KeyUpEvent event)
			{
				// Key code 13 is Enter, so pressing it in the field submits just as OK does.
				if (event.getNativeKeyCode() == 13)
					submit();
			}			
		});
		
		VerticalPanel rightPanel = new VerticalPanel();
		rightPanel.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		
		message.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		inputField.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		okButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		cancelButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		rightPanel.add(message);
		rightPanel.add(inputField);
		FlowPanel buttonPanel = new FlowPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		panel.add(rightPanel, DockPanel.NORTH);
		panel.add(buttonPanel, DockPanel.SOUTH);
	}
	
	private void submit()
	{
		// flag and index go back exactly as they were given to the constructor, together with the
		// current field text.
		callback.onResult(inputField.getText(), flag, index);
		this.hide();		
	}
	
	public PromptDialog(ResultListener callback, 
			boolean flag,
			int index,
			String t, 
			String message, 
			String value,
			boolean isPassword) 
	{
		// DialogBox(false, true) means the dialog does not auto-hide on outside clicks and is
		// modal.
		super(false, true);
		this.callback = callback;
		this.flag = flag;
		this.index = index;
		// buildUi must run before setWidget because it is what creates panel.
		buildUi(message, isPassword, value);
		setText(t);
		setWidget(panel);
	}
}
