/*
 * Collects the settings for a new or an existing entry in a dialog laid out as a two-column grid,
 * and hands them to an OptionsListener when OK is pressed. The constructor creates the input
 * widgets, and buildLayout then wires both buttons, fills the grid and prefills fields. Static
 * last* fields are shared by every instance: a successful OK stores the title, name, host and note
 * in them, and the next dialog opens with those values. The password and description are never
 * remembered.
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

public class SettingsDialog  extends DialogBox
{
	/**
	 * Null until the first successful OK. From then on it is read by buildLayout to prefill the
	 * name field of every later dialog.
	 */
	public static String lastPath;
	/**
	 * Grid row of each field, from ROW_IMAGE at 0 to ROW_BUTTONS at 10. A new row needs an unused
	 * number no higher than ROW_BUTTONS, or the grid must be sized larger.
	 */
	private static final int ROW_TITLE = 5;
	TextBox hostBox;
	PasswordTextBox passwordBox;
	private static final int ROW_NAME = 4;
	TextBox noteBox;
	private static final int ROW_BUTTONS = 10;
	private Grid layout;
	private static final int ROW_HOST = 6;
	private static final int ROW_DESCRIPTION = 9;
	private static final int ROW_TYPE = 1;
	private static final int ROW_PASSWORD = 7;
	private Button cancelButton;
	public static String lastTitle;
	private static final int ROW_NOTE = 8;
	OptionsListener listener;
	public static String lastHost;
	private static final int ROW_ENABLED = 3;
	public static String lastNote;
	/**
	 * Gets two items in buildLayout. Selecting index 0 is passed to the listener as true, and the
	 * other item as false.
	 */
	ListBox typeList = new ListBox();
	CheckBox enabledBox;
	TextBox nameBox;
	/**
	 * The selected item's value is parsed as an int when OK is pressed. The initial selection is
	 * the schedLevel index given to the constructor.
	 */
	ListBox hourList = new ListBox();
	private static final int ROW_HOUR = 2;
	TextBox titleBox;
	private static final int ROW_IMAGE = 0;
	/**
	 * When true, OK is refused while the password field is empty.
	 */
	boolean requirePassword;
	private Button okButton;
	TextArea descriptionArea;
	
	/**
	 * The widgets must exist before buildLayout runs, because it wires and places them. The note
	 * argument is set after buildLayout, so it replaces any remembered lastNote.
	 */
	public SettingsDialog(OptionsListener listener, boolean isNew, String note, int schedLevel, boolean enabled, boolean requirePassword) {
		super();
		nameBox = new TextBox();
		titleBox = new TextBox();
		hostBox = new TextBox();
		noteBox = new TextBox();
		enabledBox = new CheckBox(unnamed.L.m(""));
		descriptionArea = new TextArea();
		okButton = new Button(unnamed.L.m(""));
		cancelButton = new Button(unnamed.L.m(""));
		passwordBox = new PasswordTextBox();
				
		this.listener = listener;
		this.requirePassword = requirePassword;
		if (isNew) {
			this.setText(unnamed.L.m(""));
		}
		else {
			this.setText(unnamed.L.m(""));
		}
		buildLayout(isNew, schedLevel, enabled);
		noteBox.setText(note);			
		this.setWidget(layout);
	}
	
	/**
	 * Builds the UI part of the dialog box
	 */
	private void buildLayout(final boolean isNew, int hour, boolean enabled) 
		{
			// ROW_BUTTONS is the highest row index, so ROW_BUTTONS + 1 gives eleven rows, 0 to 10.
			layout = new Grid(ROW_BUTTONS + 1, 2);
			layout.setStyleName(unnamed.L.m(""));

			okButton.setStyleName(unnamed.L.m(""));		
			cancelButton.setStyleName(unnamed.L.m(""));		
			
			okButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event)
				{
					if (titleBox.getText() == null || titleBox.getText().length() == 0) {
						titleBox.setText("");
					}
					if (nameBox.getText() == null || nameBox.getText().length() == 0) {
						nameBox.setText("");
					}
					// The password check runs before anything is applied or remembered, so a
					// refused OK leaves the dialog open and the last* fields unchanged.
					if (requirePassword && passwordBox.getText().length() == 0) {
						Window.alert(unnamed.L.m(""));
						return;
					}
					// Arguments in order: isNew, the selected hour value as an int, whether the
					// first type is selected, then name, title, host, note, description, password
					// and the checkbox state.
					listener.applyOptions(isNew, Integer.parseInt(hourList.getValue(hourList.getSelectedIndex())), typeList.getSelectedIndex() == 0, nameBox.getText(), titleBox.getText(), hostBox.getText(), noteBox.getText(), descriptionArea.getText(), passwordBox.getText(), enabledBox.getValue());
					// Values are remembered only after applyOptions returns. An exception from
					// parsing or from the listener skips both this step and hide.
					lastTitle = titleBox.getText();
					lastPath = nameBox.getText();
					lastHost = hostBox.getText();
					lastNote = noteBox.getText();
					SettingsDialog.this.hide();
				}
			} );
			cancelButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event)
				{
					SettingsDialog.this.hide();
				}
			});
								
			descriptionArea.setVisibleLines(3);
			descriptionArea.setWidth(unnamed.L.m(""));
			noteBox.setWidth(unnamed.L.m(""));
			
			HTML style = new HTML();
			final String prefix = unnamed.L.m("");
			final String postfix = unnamed.L.m("");
			if (isNew) {
				style.setHTML(prefix + unnamed.L.m("") + postfix);
			} else {
				style.setHTML(prefix + unnamed.L.m("") + postfix);
			}
			Image image = new Image();
			if (isNew) {
				image.setUrl(unnamed.L.m(""));
				image.setTitle(unnamed.L.m(""));
			}
			else {
				image.setUrl(unnamed.L.m(""));
				image.setTitle(unnamed.L.m(""));
			}
			image.addStyleName(unnamed.L.m(""));
			layout.setWidget(ROW_IMAGE, 0, image);
			layout.setWidget(ROW_IMAGE, 1, style);

			layout.setWidget(ROW_TYPE, 0, new Label(unnamed.L.m("")));
			
			typeList.addItem(unnamed.L.m(""));
			typeList.addItem(unnamed.L.m(""));

			hourList.addItem(unnamed.L.m(""), "");
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));					
			hourList.addItem(unnamed.L.m(""), unnamed.L.m(""));					
			// hour indexes the thirteen items added above, so it must lie between 0 and 12 to
			// select one of them.
			hourList.setSelectedIndex(hour);
						
			layout.setWidget(ROW_TYPE, 1, typeList);			
			layout.setWidget(ROW_HOUR, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_HOUR, 1, hourList);
			
			layout.setWidget(ROW_ENABLED, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_ENABLED, 1, enabledBox);
			
			layout.setWidget(ROW_NAME, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_NAME, 1, nameBox);

			layout.setWidget(ROW_TITLE, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_TITLE, 1, titleBox);

			layout.setWidget(ROW_HOST, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_HOST, 1, hostBox);

			layout.setWidget(ROW_PASSWORD, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_PASSWORD, 1, passwordBox);

			layout.setWidget(ROW_NOTE, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_NOTE, 1, noteBox);

			layout.setWidget(ROW_DESCRIPTION, 0, new Label(unnamed.L.m("")));
			layout.setWidget(ROW_DESCRIPTION, 1, descriptionArea);
			
			layout.setWidget(ROW_BUTTONS, 0, okButton);
			layout.setWidget(ROW_BUTTONS, 1, cancelButton);
			
			typeList.setTitle(unnamed.L.m(""));
			hourList.setTitle(unnamed.L.m(""));
			nameBox.setTitle(unnamed.L.m(""));
			titleBox.setTitle(unnamed.L.m(""));
			hostBox.setTitle(unnamed.L.m(""));
			noteBox.setTitle(unnamed.L.m(""));
			descriptionArea.setTitle(unnamed.L.m(""));
			enabledBox.setTitle(unnamed.L.m(""));
			passwordBox.setTitle(unnamed.L.m(""));
			
			// Prefills from the previous successful OK. Fields with no remembered value keep their
			// empty default.
			if (lastTitle != null)
			{
				titleBox.setText(lastTitle);
			}
			if (lastPath != null)
			{
				nameBox.setText(lastPath);
			}
			
			if (lastHost != null)
			{
				hostBox.setText(lastHost);
			}
			
			if (lastNote != null)
			{
				noteBox.setText(lastNote);
			}
			
			// Passing false sets the initial state without firing a ValueChangeEvent.
			enabledBox.setValue(enabled, false);
		}
		
}
