/*
 * Collects the details of an entry (category, type, a flag, user name, domain, email, password,
 * name and notes) in an eleven-row, two-column grid and hands them to an UploadListener on submit.
 * The constructor creates the widgets buildGrid needs, runs buildGrid, then sets the name. Four
 * static fields carry user name, domain, email and name from one accepted submit to the next
 * dialog, so later dialogs open prefilled.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;

import unnamed.StringDecoder;

public class EntryDialog extends DialogBox
{
	// Used to preserve state across calls, but not persisted on restart
    public static String savedDomain, savedEmail, savedName, savedUserName;
	
	/**
	 * Row indices of layoutGrid. The grid is built with 11 rows, so ROW_BUTTONS (10) is the last,
	 * and adding a row needs both a new constant and a larger Grid size.
	 */
	private final static int ROW_IMAGE = 0;
	private final static int ROW_CATEGORY = 1;
	private final static int ROW_TYPE = 2;
	private final static int ROW_CHECKBOX = 3;
	private final static int ROW_USER = 4;
	private final static int ROW_DOMAIN = 5;
	private final static int ROW_EMAIL = 6;
	private final static int ROW_PASSWORD = 7;
	private final static int ROW_NAME = 8;
	private final static int ROW_NOTES = 9;
	private final static int ROW_BUTTONS = 10;
	
	private Grid layoutGrid;
	
	TextBox userNameBox = new TextBox();
	TextBox domainBox = new TextBox();
    TextBox emailBox = new TextBox();
    TextBox nameBox = new TextBox();

	PasswordTextBox passwordBox;
	/**
	 * Set from pwdNeeded; when true, submit is refused with an alert while the password box is
	 * empty.
	 */
	boolean passwordRequired;
	ListBox typeList = new ListBox();
	ListBox categoryList = new ListBox();
	TextArea notesArea;
	CheckBox checkBox = new CheckBox(StringDecoder.decode(""));
	UploadListener listener;

	private Button submitButton;
	private Button cancelButton;

	public EntryDialog(UploadListener listener, boolean edit, String name, int type, boolean flagged, boolean pwdNeeded)
	{
		notesArea = new TextArea();
		submitButton = new Button(StringDecoder.decode(""));
		cancelButton = new Button(StringDecoder.decode(""));
		passwordBox = new PasswordTextBox();
		this.listener = listener;
		passwordRequired = pwdNeeded;
		// The edit flag picks between two decoded titles here and, in buildGrid, between two
		// prompt texts and two icons.
		String title = edit? StringDecoder.decode("") : StringDecoder.decode("");
		
		setText(title);

		buildGrid(edit, type, flagged);
		// Runs after buildGrid, so the passed name replaces any savedName that buildGrid placed in
		// nameBox.
		nameBox.setText(name);
		setWidget(layoutGrid);
	}

	private void buildGrid(final boolean edit, int type, boolean flagged)
	{
		layoutGrid = new Grid(11,2);
		layoutGrid.setStyleName(StringDecoder.decode(""));

		submitButton.setStyleName(StringDecoder.decode(""));
		cancelButton.setStyleName(StringDecoder.decode(""));
		
		submitButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				if (domainBox.getText() == null || domainBox.getText().length() == 0)
				{
					domainBox.setText("");
				}
				if (userNameBox.getText() == null || userNameBox.getText().length() == 0)
				{
					userNameBox.setText("");
				}
				// The password check comes before onUpload and before the saved fields are
				// updated, so a refused submit keeps the dialog open and changes nothing.
				if (passwordRequired && passwordBox.getText().length() == 0)
				{
					Window.alert(StringDecoder.decode(""));
					return;
				}
            	// The type sent is the selected item's value parsed as an int, not its index. The
            	// category argument is true exactly when the first of the two category items is
            	// selected.
            	listener.onUpload(edit,
      				Integer.parseInt(typeList.getValue(typeList.getSelectedIndex())),
      				(categoryList.getSelectedIndex() == 0), 
      				userNameBox.getText(), 
      				domainBox.getText(), 
      				emailBox.getText(), 
      				nameBox.getText(), 
      				notesArea.getText(), 
      				passwordBox.getText(), 
      				checkBox.getValue());

            	// Preserve these values for the next round
            	savedDomain = domainBox.getText();
            	savedUserName = userNameBox.getText();
            	savedEmail = emailBox.getText();
            	savedName = nameBox.getText();
            	hide();
			}
		});
		cancelButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				hide();
			}
		});
		
		notesArea.setVisibleLines(3);
		notesArea.setWidth(StringDecoder.decode(""));
		nameBox.setWidth(StringDecoder.decode(""));
		
		HTML promptLabel = new HTML();

		String messageStart = StringDecoder.decode("");
		String messageEnd = StringDecoder.decode("");

		// messageStart and messageEnd wrap a middle part chosen by edit, and the joined text is
		// set as HTML.
		if (edit)
			promptLabel.setHTML(messageStart + StringDecoder.decode("") + messageEnd);
		else
			promptLabel.setHTML(messageStart + StringDecoder.decode("") + messageEnd);
	
		Image icon = new Image();
		
		if (edit)
		{
			icon.setUrl(StringDecoder.decode(""));
			icon.setTitle(StringDecoder.decode(""));
		}
		else
		{
			icon.setUrl(StringDecoder.decode(""));
			icon.setTitle(StringDecoder.decode(""));
		}
		icon.addStyleName(StringDecoder.decode(""));
		
		// Row 0 pairs the icon with the prompt. Each later row pairs a label in column 0 with its
		// input in column 1, and the last row holds the two buttons.
		layoutGrid.setWidget(ROW_IMAGE, 0, icon);
		layoutGrid.setWidget(ROW_IMAGE, 1, promptLabel);
	
		layoutGrid.setWidget(ROW_CATEGORY, 0, new Label(StringDecoder.decode("")));

		categoryList.addItem(StringDecoder.decode(""));
		categoryList.addItem(StringDecoder.decode(""));
		
		typeList.addItem(StringDecoder.decode(""), "");
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));
		typeList.addItem(StringDecoder.decode(""), StringDecoder.decode(""));

		// Selects by position among the 13 type items, so type is an index from 0 to 12 rather
		// than an item value; submit sends back the value.
		typeList.setSelectedIndex(type);

		layoutGrid.setWidget(ROW_CATEGORY, 1, categoryList);
		layoutGrid.setWidget(ROW_TYPE, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_TYPE, 1, typeList);
		layoutGrid.setWidget(ROW_CHECKBOX, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_CHECKBOX, 1, checkBox);
		layoutGrid.setWidget(ROW_USER, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_USER, 1, userNameBox);
		layoutGrid.setWidget(ROW_DOMAIN, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_DOMAIN, 1, domainBox);
		layoutGrid.setWidget(ROW_EMAIL, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_EMAIL, 1, emailBox);
		layoutGrid.setWidget(ROW_PASSWORD, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_PASSWORD, 1, passwordBox);
		layoutGrid.setWidget(ROW_NAME, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_NAME, 1, nameBox);
		layoutGrid.setWidget(ROW_NOTES, 0, new Label(StringDecoder.decode("")));
		layoutGrid.setWidget(ROW_NOTES, 1, notesArea);
		layoutGrid.setWidget(ROW_BUTTONS, 0, submitButton);
		layoutGrid.setWidget(ROW_BUTTONS, 1, cancelButton);
	
		// Tooltips
		
		categoryList.setTitle(StringDecoder.decode(""));
		typeList.setTitle(StringDecoder.decode(""));
		userNameBox.setTitle(StringDecoder.decode(""));
		domainBox.setTitle(StringDecoder.decode(""));
		emailBox.setTitle(StringDecoder.decode(""));
		nameBox.setTitle(StringDecoder.decode(""));
		notesArea.setTitle(StringDecoder.decode(""));
		checkBox.setTitle(StringDecoder.decode(""));
		passwordBox.setTitle(StringDecoder.decode(""));
		
		// Values from the last accepted submit replace the empty defaults; null means no submit
		// has happened since the client was loaded.
		if (savedDomain != null) domainBox.setText(savedDomain);
		if (savedUserName != null) userNameBox.setText(savedUserName);
		if (savedEmail != null) emailBox.setText(savedEmail);
		if (savedName != null) nameBox.setText(savedName);
		
		// Passing false suppresses the ValueChangeEvent, so setting the initial flag fires no
		// handlers.
		checkBox.setValue(flagged, false);
	}
}
