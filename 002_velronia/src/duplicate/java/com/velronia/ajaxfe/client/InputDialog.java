/*
 * Modal text-entry dialog that asks for one line of text and reports it to a DialogResultListener.
 * The constructor sets the title, then buildUi creates a message, a text box and two buttons.
 * Every handler receives the single int code, so the listener can tell which request is answering.
 * The first button and the Enter key both go through confirmInput, which alerts on empty text and
 * otherwise reports the text and hides the dialog. The second button reports onDismiss and hides.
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

import unnamed.StringDecoder;

public class InputDialog extends DialogBox 
{
	private TextBox inputBox;
	private HTML messageHtml;
	private DockPanel panel;
	private DialogResultListener listener;
	


	/**
	 * Shared by the first button and the Enter key, so both paths apply the same empty check
	 * before onConfirm.
	 */
	private void confirmInput (int code)
	{
		// Empty text keeps the dialog open with an alert. Whitespace-only text has nonzero length
		// and is accepted.
		if (inputBox.getText().length() == 0)
		{
			Window.alert(StringDecoder.decode(""));
		}
		else
		{
			listener.onConfirm  (code, inputBox.getText());
			hide();
		}
	}
	

	private void buildUi (String msg, final int code, String initialText )
	{
		panel = new DockPanel ();
		messageHtml = new HTML ( msg);
		inputBox = new TextBox();
		Button okButton = new Button (StringDecoder.decode(""));
		Button cancelButton = new Button (StringDecoder.decode(""));

		okButton.addClickHandler(new ClickHandler ()
		{
			public void onClick(ClickEvent event)
			{
				confirmInput  ( code) ;
			}
		});
		cancelButton.addClickHandler(new ClickHandler ()
		{
			public void onClick(ClickEvent event)
			{
				listener.onDismiss(code);
				hide();
			}
		});
		
		inputBox.addKeyUpHandler(new KeyUpHandler ()
		{
			public void onKeyUp (KeyUpEvent event)
			{
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
					confirmInput  ( code) ;
			}
		});

		// A null initialText leaves the box empty, so confirming without typing hits the
		// empty-text alert.
		if (initialText != null)
			inputBox.setText (initialText);
		
		VerticalPanel vp = new VerticalPanel();
		vp.setStyleName(StringDecoder.decode(""));
		messageHtml.setStyleName(StringDecoder.decode(""));
		inputBox.setStyleName(StringDecoder.decode(""));
		okButton.setStyleName(StringDecoder.decode(""));
		cancelButton.setStyleName(StringDecoder.decode(""));
		vp.add(messageHtml);
		vp.add(inputBox) ;
		FlowPanel fPanel = new FlowPanel ();
		fPanel.add(okButton);
		fPanel.add (cancelButton);
		this.panel.add(vp, DockPanel.NORTH);
		this.panel.add(fPanel, DockPanel.SOUTH);
	}
	
	
	public InputDialog(DialogResultListener listener, final int code, String title, String msg,String initialText )
	{
	    // Not auto-hiding and modal, so outside clicks neither close it nor reach the page
	    // beneath; it stays until a handler calls hide.
	    super (false, true);
	    this.listener = listener;
	    setText  (title);
	    // buildUi must run before setWidget because it is what creates panel.
	    this.buildUi(msg, code, initialText);
	    setWidget (this.panel);
	}
}
