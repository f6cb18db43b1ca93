/*
 * Builds a modal dialog for one file entry: a two-column table of the entry's properties, its
 * description in a read-only text box, and buttons to copy that text, open it in a new window, or
 * close. The constructor builds everything in one pass from the FileEntry passed in. The click
 * handlers keep references to the entry and the text box, so they act on them when clicked. The
 * native helper only tries a copy where the document has a selection object and otherwise returns
 * false.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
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

public class PublicLinkConfDialog extends DialogBox {

	/**
	 * Runs the browser's copy command on the current selection only when the document has a
	 * selection object; elsewhere it returns false and copies nothing, so callers must select the
	 * text first.
	 */
	private static native boolean copyToClipboard() /*-{
		if ($doc.selection) {
			return $doc.execCommand('Copy');
		}else {
			return false; //cannot copy
		}
	}-*/;
	
	public PublicLinkConfDialog(final FileEntry entry) {
		// Not auto-hiding and modal, so clicking outside the dialog does not close it; only the
		// close button hides it.
		super(false, true);
		setText(entry.isHidden() ? StringDecoder.decode("") : StringDecoder.decode(""));
		addStyleName(StringDecoder.decode(""));
		
		Button closeBtn = new Button(StringDecoder.decode(""));
		closeBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}
		});
		closeBtn.setStyleName(StringDecoder.decode(""));

		VerticalPanel topPanel = new VerticalPanel();
		FlexTable table = new FlexTable();
		FlexTable.FlexCellFormatter formatter = table.getFlexCellFormatter();
		table.setCellSpacing(5);
		table.setCellPadding(5);
		// row is advanced by the row++ inside the call that finishes each pair, so each
		// label/value pair gets its own row; e.g. the first pair fills row 0 and the next starts
		// at row 1.
		int row = 0;
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setText(row++, 1, StringDecoder.decode(""));
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setText(row, 1, entry.isHidden() ? StringDecoder.decode("") : StringDecoder.decode(""));
		formatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setText(row, 1, entry.isReadOnly() ? StringDecoder.decode("") : StringDecoder.decode(""));
		formatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setText(row, 1, entry.isLocked() ? StringDecoder.decode("") : StringDecoder.decode(""));
		formatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setText(row, 1, entry.getFormattedDate());
		// row is left on the date row here so that the optional name row and the link row each
		// increment it first.
		formatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		// For a hidden entry the name row is skipped, so the link row moves up one place, to row 5
		// instead of row 6.
		if (!entry.isHidden()){
			row++;
			table.setHTML(row, 0, StringDecoder.decode(""));
			table.setText(row, 1, entry.getName());
			formatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		}
		row++;
		final TextBox linktxt = new TextBox();
		linktxt.setText(entry.getDescription());
		linktxt.setWidth(StringDecoder.decode(""));
		// Read-only so the user can select and copy the description but not edit it.
		linktxt.setReadOnly(true);
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setWidget(row, 1, linktxt);
		formatter.setHorizontalAlignment(row++, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		table.setHTML(row, 0, StringDecoder.decode(""));
		table.setText(row, 1, StringDecoder.decode(""));
		
		topPanel.add(table);
	
		Button copyBtn = new Button(StringDecoder.decode(""));
		copyBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Focus and select-all must come before the copy, because the native helper copies
				// whatever is selected; its boolean result is ignored here.
				linktxt.setFocus(true);
				linktxt.selectAll();
				copyToClipboard();
			}
		});
		copyBtn.setStyleName(StringDecoder.decode(""));

		Button browseBtn = new Button(StringDecoder.decode(""));
		browseBtn.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Opens the entry's description as the URL, taken from the entry rather than from
				// the text box.
				Window.open(entry.getDescription(), StringDecoder.decode(""), "");
			}
		});
		browseBtn.setStyleName(StringDecoder.decode(""));

		HorizontalPanel btnPanel = new HorizontalPanel();
		btnPanel.add(copyBtn);
		btnPanel.add(browseBtn);
		btnPanel.add(closeBtn);
		btnPanel.setSpacing(10);
		copyBtn.setTitle(StringDecoder.decode(""));
		browseBtn.setTitle(StringDecoder.decode(""));
		closeBtn.setTitle(StringDecoder.decode(""));
		
		DockPanel panel = new DockPanel();
		panel.setSpacing(10);
		HTML ownerHtml = new HTML();
		ownerHtml.setText(entry.getOwner());
		// setText puts the owner in as plain text, so any markup in it is shown rather than
		// rendered.
		panel.add(ownerHtml, DockPanel.NORTH);
		panel.add(topPanel, DockPanel.CENTER);
		panel.add(btnPanel, DockPanel.SOUTH);
		setWidget(panel);
	}
}
