/*
 * Modal dialog that lists a ClientSettings group's entries in a grid padded with blank rows,
 * offers their slot numbers in a drop-down list, and shows a password box when the group is
 * enabled. OK runs onConfirm, which turns the chosen list item into a slot index. For an enabled
 * group it first calls FileService.checkFileExists with the target path, owner, group label and
 * password. A disabled group confirms at once. Results reach the UploadListener: onFileError
 * carries an accepted choice, and onFileDone carries rejections and failures.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import unnamed.StringDecoder;

public class SlotDialog extends DialogBox
{
	private ListBox slotList;
	private ClientSettings group;
	private UploadListener callback;
	private DockPanel panel;
	private PasswordTextBox passwordBox;
	private ClickableTable grid;
	private FileService service;
	private String targetOwner;
	private String targetPath;
	/**
	 * Column positions shared by the header row and every data row: number first, then label, then
	 * value.
	 */
	private int labelColumn = 1;
	private int valueColumn = 2;
	private int numberColumn = 0;
	
	private void confirmSelection(int selectedSlotID, String password)
	{
		// Passes the group label, chosen slot and password to the listener and closes the dialog;
		// both accepted paths of onConfirm end here.
		callback.onFileError(group.getLabel(), selectedSlotID, password);
		this.hide();
	}
	
	public SlotDialog(
			ClientSettings group, 
			UploadListener callback,
			FileService service, 
			String targetPath, 
			String targetOwner)
	{
		super(false, true);
		this.callback = callback;
		this.group = group;	
		this.targetPath = targetPath;
		this.targetOwner = targetOwner;
		// Every field must be set before buildLayout, which reads group while building the header,
		// password row and grid.
		this.service = service;

		setText(new StringBuilder(StringDecoder.decode("")).append(group.getLabel()).toString()); //$NON-NLS-1$
		buildLayout();
		setWidget(panel);
	}
	
	private Widget buildSlotGrid()
	{
		grid = new ClickableTable();
		grid.getCellFormatter().setWidth(0, numberColumn, StringDecoder.decode("")); //$NON-NLS-1$
		grid.getCellFormatter().setWidth(0, labelColumn, StringDecoder.decode("")); //$NON-NLS-1$
		grid.getCellFormatter().setWidth(0, valueColumn, StringDecoder.decode("")); //$NON-NLS-1$
		
		Label numberColumnHeader = new Label(StringDecoder.decode("")); //$NON-NLS-1$
		numberColumnHeader.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		Label labelColumnHeader = new Label(""); //$NON-NLS-1$
		labelColumnHeader.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		Label valueColumnHeader = new Label(StringDecoder.decode("")); //$NON-NLS-1$
		valueColumnHeader.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		
		grid.setWidget(0, numberColumn, numberColumnHeader);
		grid.setWidget(0, labelColumn, labelColumnHeader);
		grid.setWidget(0, valueColumn, valueColumnHeader);		
		grid.setCellPadding(0);
		grid.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		grid.setHeight(StringDecoder.decode("")); //$NON-NLS-1$
		
		// id indexes the entries and i the data row; they advance together, and rows are offset by
		// one because row 0 holds the headers.
		for (int id, i = id = 0; id < group.getCount(); id++)
		{
			IndexedValue entry = group.getEntries()[id];
			String slotValue = null;
			// An entry index of Integer.MAX_VALUE is listed as decoded text instead of a number;
			// if that text does not parse as an integer, onConfirm also turns it back into
			// Integer.MAX_VALUE.
			if (entry.getIndex() == Integer.MAX_VALUE)
				slotValue = StringDecoder.decode(""); //$NON-NLS-1$
			else
				slotValue = "" + entry.getIndex(); //$NON-NLS-1$
			
			// The list gets one item per entry in grid order, so list index k matches data row
			// k+1.
			slotList.addItem(slotValue);
						
			grid.setWidget(i+1, numberColumn, new Label(slotValue));
			grid.setWidget(i+1, labelColumn, new Label(entry.getLabel()));
			grid.setWidget(i+1, valueColumn, new Label(entry.getValue()));
			++i;
		}
		
		
		// Pads with blank rows for i from count up to 16 - count. With a count of 3, i runs from 3
		// to 12 and fills rows 4 to 13; with a count of 8 or more, nothing is added.
		for (int limit = 16 - group.getCount(), i = group.getCount(); i < limit; i++)
		{
			grid.setWidget(i+1, numberColumn, new HTML(StringDecoder.decode(""))); //$NON-NLS-1$
			grid.setWidget(i+1, labelColumn, new HTML(StringDecoder.decode(""))); //$NON-NLS-1$
			grid.setWidget(i+1, valueColumn, new HTML(StringDecoder.decode(""))); //$NON-NLS-1$
		}
		return grid;
		
	}
	
	private void onConfirm()
	{		
		// An empty password stops here with an onFileDone report and no server call; passwordBox
		// exists only for enabled groups.
		if (passwordBox != null)
		{
			if (passwordBox.getText().isEmpty())
			{
				callback.onFileDone(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		
		int currentIndex = Integer.MAX_VALUE;
		try
		{
			// The first list item yields Integer.MAX_VALUE, and so does any item whose text fails
			// to parse; an item shown as "7" yields 7.
			if (slotList.getSelectedIndex() == 0)
				currentIndex = Integer.MAX_VALUE;
			else
				currentIndex = Integer.parseInt(slotList.getValue(slotList.getSelectedIndex()));
		}
		catch (Exception any)
		{
			currentIndex = Integer.MAX_VALUE;
		}
		final int slotIndex = currentIndex;
		
		// passwordBox is non-null in this branch because buildLayout creates it under the same
		// isEnabled check.
		if (group.isEnabled())
		{
			service.checkFileExists(
					targetPath, 
					targetOwner, 
					group.getLabel(),
					passwordBox.getText(),
					new AsyncCallback<Boolean>(){
						public void onSuccess(Boolean result)
						{					
							// The password is read again when the server answers, so the text in
							// the box at that moment is what gets confirmed.
							if (result.booleanValue())
								confirmSelection(slotIndex, passwordBox.getText());
							else
								callback.onFileDone(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
						}
						
						// An RPC failure reports the exception message through onFileDone and
						// leaves the dialog open.
						public void onFailure(Throwable caught)
						{
							callback.onFileDone(StringDecoder.decode(""), caught.getMessage()); //$NON-NLS-1$
						}					
					});
		}
		else
		{
			// A disabled group skips the server check and confirms with a decoded password value.
			confirmSelection(slotIndex, StringDecoder.decode("")); //$NON-NLS-1$
		}
	}

	/**
	 * Does nothing for disabled groups, which have no password box.
	 */
	public void focusPassword()
	{
		if (passwordBox != null)
			passwordBox.setFocus(true);
	}
	
	private void buildLayout()
	{
		panel = new DockPanel();
		panel.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		// Top panel
		HTML header = new HTML(new StringBuilder(StringDecoder.decode("")) //$NON-NLS-1$
			.append(group.getCount()).toString());
		header.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		Button cancelButton = new Button(StringDecoder.decode("")); //$NON-NLS-1$
		cancelButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		cancelButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event)
			{
				hide();
			}		
		});
		
		Button okButton = new Button(""); //$NON-NLS-1$
		okButton.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		okButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event)
			{
				onConfirm();
			}		
		});
		
		VerticalPanel topPanel = new VerticalPanel();
		topPanel.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		
		topPanel.add(header);		
		// The password row is added only for enabled groups, which is how onConfirm knows whether
		// a password is required.
		if (group.isEnabled())
		{
			HorizontalPanel pwPanel = new HorizontalPanel();
			pwPanel.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
			pwPanel.add(new HTML(StringDecoder.decode(""))); //$NON-NLS-1$
			passwordBox = new PasswordTextBox();
			pwPanel.add(passwordBox);
			topPanel.add(pwPanel);
		}
		
		// Bottom panel 
		slotList = new ListBox();
		slotList.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		HorizontalPanel bottomPanel = new HorizontalPanel(); 
		bottomPanel.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		bottomPanel.add(cancelButton);
		bottomPanel.add(okButton);
		bottomPanel.add(slotList);
		cancelButton.setTitle(StringDecoder.decode("")); //$NON-NLS-1$
		
		// Main panel
		Widget mainPanel = buildSlotGrid();
		
		ScrollPanel scrollPanel = new ScrollPanel();
		scrollPanel.setStyleName(StringDecoder.decode("")); //$NON-NLS-1$
		scrollPanel.add(mainPanel);
		
		panel.add(topPanel, DockPanel.NORTH);
		panel.add(scrollPanel, DockPanel.CENTER);
		panel.add(bottomPanel, DockPanel.SOUTH);
	}
}
