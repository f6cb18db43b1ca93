/*
 * Modal confirmation dialog that lists the new items of an UploadResult. buildUi creates a title
 * label and two buttons. buildList renders each TaskStatus still in STATE_NEW as HTML with its
 * label escaped, inside a scroll panel. The first button moves those same items to STATE_PROCESSED
 * through markProcessed, then calls onConfirm and hides the dialog. The second button calls
 * onCancel and leaves the states untouched. Either way the listener gets the same result object
 * the dialog was built with.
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

import unnamed.StringDecoder;

public class ItemListDialog extends DialogBox
{
	private HTML contentHtml;
	private Label titleLabel;
	private DockPanel panel;
	private ItemActionListener listener;
	
	private void buildList (final UploadResult result)
	{
		contentHtml = new HTML ();
		StringBuffer html = new StringBuffer ();
		html.append (StringDecoder.decode(""));
		int n ;
		// getFiles() is read on every pass and index, so a null result or files array fails here
		// while the dialog is being built.
		for (n = 0; n < result.getFiles().length; n ++)
		{
			// Only STATE_NEW items are listed. htmlEscape keeps label text from being read as
			// markup, and String.valueOf turns a null label into the text null.
			if (result.getFiles()[n].getState() == TaskStatus.STATE_NEW)
				html.append(StringDecoder.decode("")).append(SafeHtmlUtils.htmlEscape(String.valueOf(result.getFiles()[n].getLabel()))).append(StringDecoder.decode(""));
		}
		html.append (StringDecoder.decode(""));
		contentHtml.setHTML(html.toString());
	}

	/**
	 * Changes the shared TaskStatus objects in place, so the caller's UploadResult holds
	 * STATE_PROCESSED afterwards; items in any other state are left as they are.
	 */
	protected void markProcessed( UploadResult items)
	{
		TaskStatus[] files = items.getFiles();
		int n;
		for (n = 0; n < files.length; n ++)
		{
			if (files[n].getState() == TaskStatus.STATE_NEW)
				files[n].setState (TaskStatus.STATE_PROCESSED);
		}
	}

	public ItemListDialog(ItemActionListener listener, String title, final UploadResult result)
	{
	    // Not auto-hiding and modal, so the dialog closes only when one of its handlers calls
	    // hide.
	    super (false, true);
	    this.listener = listener;
	    setText (StringDecoder.decode(""));
	    this.buildUi(title, result);
	    setWidget (this.panel);
	}
	

	private void buildUi (String title, final UploadResult result)
	{
		panel = new DockPanel ();
		titleLabel = new Label (title); 
		Button okButton = new Button (StringDecoder.decode(""));
		Button cancelButton = new Button("");
		
		okButton.setStyleName(StringDecoder.decode(""));
		cancelButton.setStyleName(StringDecoder.decode(""));
		VerticalPanel vp = new VerticalPanel();
		addStyleName (StringDecoder.decode(""));
		panel.setStyleName (StringDecoder.decode(""));
		
		okButton.addClickHandler(new ClickHandler ()
		{
			public void onClick(ClickEvent event)
			{
			    // Marking comes before onConfirm, so the listener already sees the processed
			    // states.
			    markProcessed (result);
				listener.onConfirm (result);
				hide ();
			}
		});
		
		cancelButton.addClickHandler(new ClickHandler ()
		{
			public void onClick(ClickEvent event)
			{
				listener.onCancel  (result);
				hide();
			}
		});
		// Must run before contentHtml is styled and added below, because buildList is what creates
		// that widget.
		buildList (result);
		ScrollPanel sPanel = new ScrollPanel ();
		sPanel.setStyleName(StringDecoder.decode(""));
		vp.setStyleName(StringDecoder.decode(""));
		titleLabel.setStyleName(StringDecoder.decode(""));
		contentHtml.setStyleName(StringDecoder.decode(""));
		sPanel.add (contentHtml);
		vp.add(titleLabel);
		vp.add (sPanel) ;
		FlowPanel fPanel = new FlowPanel ();
		fPanel.add (okButton);
		fPanel.add (cancelButton);
		okButton.setTitle (StringDecoder.decode(""));
		cancelButton.setTitle (StringDecoder.decode(""));
		this.panel.add (vp, DockPanel.NORTH);
		this.panel.add(fPanel, DockPanel.SOUTH);
	}
}
