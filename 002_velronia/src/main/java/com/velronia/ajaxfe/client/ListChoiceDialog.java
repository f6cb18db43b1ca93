/*
 * Modal dialog with a drop-down of caller-supplied strings. The first button passes the selected
 * text and the caller's code to DialogResultListener.onConfirm. The second button calls onDismiss
 * with the code. Both buttons then hide the dialog.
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

import unnamed.StringDecoder;

public class ListChoiceDialog extends DialogBox
{
	private HTML messageHtml;
	private ListBox choiceList;
	private DockPanel panel;
	private DialogResultListener listener;



	private void buildUi (String msg, String[] items, final int code, int initialItem )
	{
		panel = new DockPanel ();
		messageHtml = new HTML (msg);
		choiceList = new ListBox ();
		Button okButton = new Button (StringDecoder.decode(""));
		Button cancelButton = new Button (StringDecoder.decode(""));
		
		// Items are added in array order; an empty array leaves the list with nothing to choose.
		for (String n:items)
			choiceList.addItem (n);

		okButton.addClickHandler(new ClickHandler ()
		{
			public void onClick(ClickEvent event)
			{
				confirmSelection (code) ;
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

		VerticalPanel vp = new VerticalPanel();
		vp.setStyleName(StringDecoder.decode(""));
		messageHtml.setStyleName(StringDecoder.decode(""));
		choiceList.setStyleName(StringDecoder.decode(""));
		okButton.setStyleName(StringDecoder.decode(""));
		cancelButton.setStyleName(StringDecoder.decode(""));
		vp.add(messageHtml);
		vp.add(choiceList) ;
		FlowPanel fPanel = new FlowPanel ();
		fPanel.add(okButton);
		fPanel.add (cancelButton);
		this.panel.add(vp, DockPanel.NORTH);
		this.panel.add(fPanel, DockPanel.SOUTH);
	}
	
	private void confirmSelection (int code)
	{
		// GWT returns null here when no item is selected, as with an empty list, and that null
		// goes straight to onConfirm.
		String workingDir = choiceList.getSelectedItemText();
		listener.onConfirm (code, workingDir );
		hide();
	}
	

	public ListChoiceDialog(DialogResultListener listener, int code, String title, String msg, String[] items, int initialItem )
	{
		// Not auto-hiding and modal, so only the button handlers close it.
		super (false, true);
		this.listener = listener;
		setText  (title);
		this.buildUi(msg, items,code, initialItem);
		setWidget (this.panel);
	}
}
