/*
 * Modal dialog describing one FileInfo. It shows a table of the permission flags and the modified
 * text, adds the owner when the file is not writable, and holds a read-only box with
 * fileInfo.getType(). Its buttons copy that value, open it in a new window, or close the dialog.
 * The title and several cell texts switch on isWritable, isReadable and isExecutable. Everything
 * is built in the constructor, and the only state the click handlers share is the final fileInfo
 * and linkBox they capture.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import unnamed.StringDecoder;

public class PublicLinkConfDialog extends DialogBox
{
	/**
	 * JSNI helper that copies the current selection with execCommand('Copy') when the document
	 * exposes a selection object, and otherwise returns false without copying; the caller ignores
	 * the result.
	 */
	private native static boolean copyToClipboard() /*-{
		if ($doc.selection) {
			return $doc.execCommand('Copy');
		}else {
			return false; //cannot copy
		}
	}-*/;
	
	public PublicLinkConfDialog(final FileInfo fileInfo)
	{
		// false, true: no auto-hide on outside clicks, and the dialog is modal.
		super(false, true);
		setText(fileInfo.isWritable()? StringDecoder.decode("") : StringDecoder.decode(""));
		addStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		Button closeButton = new Button(StringDecoder.decode("")); //$NON-NLS-1$
		closeButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				hide();
			}
		});
		
		closeButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		
		VerticalPanel leftPanel = new VerticalPanel();
		// Build table
		final FlexTable table = new FlexTable();
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		
		table.setCellSpacing(5);
		table.setCellPadding(5);
		// row walks down the table: rows 0 to 3 each end with row++, so the modified text lands on
		// row 4.
		int row = 0;
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		table.setText(row++, 1, StringDecoder.decode("")); //$NON-NLS-1$
		
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		table.setText(row, 1, fileInfo.isWritable() ? StringDecoder.decode("") : StringDecoder.decode("")); //$NON-NLS-1$
		cellFormatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		table.setText(row, 1, fileInfo.isReadable() ? StringDecoder.decode("") : StringDecoder.decode("")); //$NON-NLS-1$
		cellFormatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT); 
		
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		table.setText(row, 1, fileInfo.isExecutable() ? StringDecoder.decode("") : StringDecoder.decode("")); //$NON-NLS-1$
		cellFormatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		table.setText(row, 1, fileInfo.getModifiedText());
		// row is not advanced here, because the optional owner row and the link row each advance
		// it first. A writable file gets its link on row 5, while a read-only one gets the owner
		// on row 5 and the link on row 6.
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		if (!fileInfo.isWritable())
		{
			row++;
			table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
			table.setText(row, 1, fileInfo.getOwner());
			cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		}
		
		row++;
		final TextBox linkBox = new TextBox();
		linkBox.setText(fileInfo.getType());
		linkBox.setWidth(StringDecoder.decode("")); //$NON-NLS-1$
		linkBox.setReadOnly(true);
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		// row++ runs inside setWidget, so the alignment call uses row-1 to reach the link row just
		// filled, and the final text row follows on the next index.
		table.setWidget(row++, 1, linkBox);
		cellFormatter.setHorizontalAlignment(row-1, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		table.setHTML(row, 0, StringDecoder.decode("")); //$NON-NLS-1$
		table.setText(row, 1, StringDecoder.decode("")); //$NON-NLS-1$
		
		leftPanel.add(table);
		
		Button copyButton = new Button(StringDecoder.decode(""));
		copyButton.addClickHandler(new ClickHandler()
				{
					public void onClick(ClickEvent event)
					{
						// Focus and selectAll come first because copyToClipboard copies whatever
						// is selected, so this makes the link text the selection.
						linkBox.setFocus(true);
						linkBox.selectAll();
						PublicLinkConfDialog.copyToClipboard();
					}
				});
		copyButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$

		Button openButton = new Button(StringDecoder.decode(""));
		openButton.addClickHandler(new ClickHandler()
				{
					public void onClick(ClickEvent event)
					{
						// Opens the same value that linkBox shows, read from fileInfo when the
						// button is clicked.
						Window.open(fileInfo.getType(), StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
		openButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.add(copyButton);
		buttonPanel.add(openButton);
		buttonPanel.add(closeButton);
		buttonPanel.setSpacing(10);
		
		copyButton.setTitle(StringDecoder.decode("")); //$NON-NLS-1$
		openButton.setTitle(StringDecoder.decode("")); //$NON-NLS-1$
		closeButton.setTitle(StringDecoder.decode("")); //$NON-NLS-1$
		
		DockPanel panel = new DockPanel();
		panel.setSpacing(10);
		// SafeHtmlUtils.fromString escapes the file name, so any markup in it appears as text
		// instead of being rendered.
		panel.add(new HTML(SafeHtmlUtils.fromString(fileInfo.getName())), DockPanel.NORTH);
		panel.add(leftPanel, DockPanel.CENTER);
		panel.add(buttonPanel, DockPanel.SOUTH);
		
		this.setWidget(panel);
	}
}
