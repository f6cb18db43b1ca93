/*
 * Shows a modal dialog that lists a configuration's indexed entries in a scrollable table, fills a
 * drop-down with their indices, and may add a password box. It then reports the chosen code
 * through a ResultHandler. The constructor stores its collaborators and calls buildLayout, which
 * calls buildItemTable; optionList must exist before buildItemTable fills it. The OK button calls
 * submit, which either checks the password with the remote service asynchronously or reports at
 * once. notifyAndClose then sends the code and hides the dialog. Throughout, Integer.MAX_VALUE is
 * the code used when no specific index applies.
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

public class StatusCodeDialog extends DialogBox{
	private ClientSettings config;
	private ResultHandler messenger;
	private DockPanel layout;
	/**
	 * Created only when the configuration is enabled and null otherwise, which is why
	 * focusPassword and submit test it.
	 */
	private PasswordTextBox passwordBox;
	private RemoteService2 service;
	private String userKey;
	private String accountName;
	private ClickableTable itemGrid;
	private ListBox optionList;
	

	/**
	 * Column indices used by buildItemTable for the header row and every data row.
	 */
	private int thirdColumn = 2;
	private int secondColumn = 1;
	private int firstColumn = 0;

	/**
	 * Does nothing when no password box was built, so it can be called for any configuration.
	 */
	public void focusPassword(){
		if (passwordBox != null)
			passwordBox.setFocus(true);
	}
	
	
	public StatusCodeDialog(ClientSettings config, final ResultHandler messanger, RemoteService2 serv, String acctName, String key) {
		// Not auto-hiding and modal; the dialog closes only through cancel or a successful submit.
		super(false, true);
		this.messenger = messanger;
		this.config = config;
		this.accountName = acctName;
		this.userKey = key;
		this.service = serv;
		
		setText(StringDecoder.decode("")+ config.getLabel());
		buildLayout();
		setWidget(layout);
	}

	private void submit(){
		// An empty password is reported as an error and nothing is sent; with no password box this
		// check is skipped.
		if (passwordBox != null && passwordBox.getText().isEmpty()){
			messenger.onResult(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		
		// Selecting list index 0, or an item whose text does not parse as an int, leaves code at
		// Integer.MAX_VALUE; selecting an item showing "7" at any later index gives 7.
		int code = Integer.MAX_VALUE;
		if (optionList.getSelectedIndex() != 0){
			try{
				code = Integer.parseInt(optionList.getValue(optionList.getSelectedIndex()));
			}catch (Exception ignore){
				code = Integer.MAX_VALUE;
			}
		}
		// Copied into a final local so the anonymous callback can read it.
		final int selectedCode = code;
		
		if (config.isEnabled()){
			// Validate credentials from server
			service.checkExists(accountName, userKey, config.getLabel(), passwordBox.getText(), new AsyncCallback<Boolean>() {
				
				// A remote failure goes to the messenger with the exception's message, and the
				// dialog stays open.
				public void onFailure(Throwable caught) {
					messenger.onResult(StringDecoder.decode(""), caught.getMessage());
				}
				
				@Override
				public void onSuccess(Boolean result) {
					// Only a true answer from the server sends the code and closes the dialog;
					// false reports an error and leaves the dialog open for another try.
					if (result){
						notifyAndClose(selectedCode, passwordBox.getText());
					}else{
						messenger.onResult(StringDecoder.decode(""), StringDecoder.decode(""));
					}
				}
			});
		}else{
			// Without password checking, the code is sent at once with a fixed password string.
			notifyAndClose(selectedCode, StringDecoder.decode(""));
		}
	}
	
	private void buildLayout(){
		layout = new DockPanel();
		layout.setStyleName(StringDecoder.decode(""));
		HTML lblMessage = new HTML(StringDecoder.decode("") + config.getCount());
		lblMessage.setStyleName(StringDecoder.decode(""));
		Button cancelBtn = new Button(StringDecoder.decode(""));
		cancelBtn.setStyleName(StringDecoder.decode(""));
		cancelBtn.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				StatusCodeDialog.this.hide();
			}
		});
		Button okBtn = new Button("");
		okBtn.setStyleName(StringDecoder.decode(""));
		okBtn.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				submit();
			}
		});
		
		VerticalPanel topPanel = new VerticalPanel();
		topPanel.setStyleName(StringDecoder.decode(""));
		topPanel.add(lblMessage);
		if (config.isEnabled()){
			HorizontalPanel passwordPanel = new HorizontalPanel();
			passwordPanel.setStyleName(StringDecoder.decode(""));
			passwordPanel.add(new HTML(StringDecoder.decode("")));
			passwordBox = new PasswordTextBox();
			passwordPanel.add(passwordBox);
			topPanel.add(passwordPanel);
		}
		// Created here, before buildItemTable runs, because that method adds one item per entry to
		// it.
		optionList = new ListBox();
		optionList.setStyleName(StringDecoder.decode(""));
		HorizontalPanel bottomPanel = new HorizontalPanel();
		bottomPanel.setStyleName(StringDecoder.decode(""));
		bottomPanel.add(cancelBtn);
		bottomPanel.add(okBtn);
		bottomPanel.add(optionList);
		cancelBtn.setTitle(StringDecoder.decode(""));

		//Build the Item Table
		Widget itemTable = buildItemTable();
		
		ScrollPanel scrollLayout = new ScrollPanel();
		scrollLayout.setStyleName(StringDecoder.decode(""));
		scrollLayout.add(itemTable);
		
		layout.add(topPanel, DockPanel.NORTH);
		layout.add(scrollLayout, DockPanel.CENTER);
		layout.add(bottomPanel, DockPanel.SOUTH);
	}

	private void notifyAndClose(int code, String pwd){
		// The configuration label tells the handler which configuration the code belongs to; hide
		// runs only after the handler has been notified.
		messenger.onResultCode(config.getLabel(), code, pwd);
		hide();
	}
	private Widget buildItemTable() {
		itemGrid = new ClickableTable();		
		itemGrid.getCellFormatter().setWidth(0, firstColumn, StringDecoder.decode(""));
		itemGrid.getCellFormatter().setWidth(0, secondColumn, StringDecoder.decode(""));
		itemGrid.getCellFormatter().setWidth(0, thirdColumn, StringDecoder.decode(""));
		Label h1 = new Label(StringDecoder.decode(""));
		h1.setStyleName(StringDecoder.decode(""));
		Label h2 = new Label("");
		h2.setStyleName(StringDecoder.decode(""));
		Label h3 = new Label(StringDecoder.decode(""));
		h3.setStyleName(StringDecoder.decode(""));
		
		itemGrid.setWidget(0, firstColumn, h1);
		itemGrid.setWidget(0, secondColumn, h2);
		itemGrid.setWidget(0, thirdColumn,    h3);
		itemGrid.setCellPadding(0);
		itemGrid.setStyleName(StringDecoder.decode(""));
		itemGrid.setHeight(StringDecoder.decode(""));

		// Data rows start at 1 because row 0 holds the headers; entry i goes to row i+1 and to
		// list item i, so each list index matches table row index+1.
		for (int i=0; i<config.getCount(); i++){
			final IndexedValue sm = config.getEntries()[i];
			String s;
			// An index of Integer.MAX_VALUE is shown as fixed text instead of the number.
			if (sm.getIndex() == Integer.MAX_VALUE)
				s = StringDecoder.decode("");
			else
				s = sm.getIndex() + "";
			optionList.addItem(s);
			itemGrid.setWidget(i+1, firstColumn, new Label(s));
			itemGrid.setWidget(i+1, secondColumn, new Label(sm.getLabel()));
			itemGrid.setWidget(i+1, thirdColumn, new Label(sm.getValue()));
		}
		// Add spaces for the remaining rows
		for (int i=config.getCount(); i<16 - config.getCount(); i++){
			// Filler cells go into rows count+1 through 16 minus count; e.g. with 3 entries, rows
			// 4 to 13 are filled, and with 8 or more entries no rows are added.
			itemGrid.setWidget(i+1, firstColumn, new HTML(StringDecoder.decode("")));
			itemGrid.setWidget(i+1, secondColumn, new HTML(StringDecoder.decode("")));
			itemGrid.setWidget(i+1, thirdColumn, new HTML(StringDecoder.decode("")));
		}

		return itemGrid;
	}

}
