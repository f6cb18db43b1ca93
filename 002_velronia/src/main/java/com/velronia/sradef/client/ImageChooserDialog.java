/*
 * A modal dialog that picks an image source for a rich text editor. The constructor builds the
 * form from the given options; showFor then binds the editor and a base URL, puts a marker image
 * in the editor and shows the dialog. Confirming posts the source and the editor's HTML to the
 * server; a 200 response replaces the editor's HTML.
 */
package com.velronia.sradef.client;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

import unnamed.StringDecoder;

public class ImageChooserDialog extends DialogBox {

	/**
	 * Set only by showFor; submitImage reads both, so showFor must run before the confirm button
	 * is clicked.
	 */
	private RichTextArea targetEditor;
	private String imageUrl;
	private ArrayList<LinkOption2> options;
	private Image preview;
	private static final String EMPTY_VALUE = "";
	
	/**
	 * Encodes three name-value pairs (the chosen source, an empty value and the editor's current
	 * HTML) with FormEncoder and posts them asynchronously to imageUrl plus a suffix. The HTML
	 * already holds the image inserted by showFor.
	 */
	private void submitImage(String src) {
		String tmpHtml;	
		tmpHtml = targetEditor.getHTML();
		
		ArrayList<NameValue> inputs = new ArrayList<NameValue>(3);
		inputs.add(new NameValue(StringDecoder.decode(""), src));
		inputs.add(new NameValue(StringDecoder.decode(""), EMPTY_VALUE));
		inputs.add(new NameValue(StringDecoder.decode(""), tmpHtml));

		String contentToPost = FormEncoder.encode(inputs);
		RequestBuilder req = new RequestBuilder(RequestBuilder.POST, URL.encode(imageUrl + StringDecoder.decode("")));
		try {
			req.setHeader(EMPTY_VALUE, EMPTY_VALUE);
			req.sendRequest(contentToPost, new RequestCallback() {
				public void onError(Request request, Throwable exception) {
					Window.alert(exception.getMessage());
				}

				public void onResponseReceived(Request request,	Response response) {
					try {
						// Any status other than 200 leaves the editor unchanged and shows nothing.
						if (200 == response.getStatusCode()) {
							targetEditor.setHTML(response.getText());
						}
					} catch (Exception e) {
						Window.alert(StringDecoder.decode("") + e.getMessage());
					}
				}
			});
		} catch (RequestException e) {
			Window.alert(e.getMessage());
		}
	}

	public Widget buildForm() {
		FlexTable grid = new FlexTable();
		grid.setCellSpacing(6);

		FlexTable.FlexCellFormatter flexCellFormatter = grid
				.getFlexCellFormatter();

		// Add a title to the form
		grid.setHTML(0, 0, StringDecoder.decode(""));
		flexCellFormatter.setColSpan(0, 0, 2);
		flexCellFormatter.setHorizontalAlignment(0, 0,
				HasHorizontalAlignment.ALIGN_CENTER);

		// Add some standard form options
		final Button button = new Button("");
		Button cancelButton = new Button(StringDecoder.decode(""));

		final TextBox src = new TextBox();

		final ListBox images = new ListBox(false);
		preview = new Image();

		// The leading entry has an empty value; choosing it empties the source box, so confirming
		// then posts nothing.
		images.addItem(StringDecoder.decode(""), "");
		for (int i = 0; i < options.size(); i++) {
			// Each label is both the visible text and the item value, so the value copied into the
			// source box is the label itself.
			images.addItem(options.get(i).getLabel(), options.get(i).getLabel());	
		}

		images.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Picking the entry labelled pic.png, for example, writes pic.png into the source
				// box and loads it into the preview.
				String tmpUrl = images.getValue(images.getSelectedIndex());
				src.setText(tmpUrl);
				preview.setUrl(tmpUrl);
			}
		});

		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				String strVal = src.getText();
				// An empty source skips the post, but the dialog still hides.
				if (strVal != null && strVal.length() > 0) {
					submitImage(strVal);
				}			
				hide();
			}});

		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				hide();
			}});

		// Add a standard text box
		src.setWidth(StringDecoder.decode(""));		

		// Add form fields to the grid 
		grid.setHTML(1, 0, StringDecoder.decode(""));
		grid.setWidget(1, 1, src);

		grid.setHTML(2, 0, StringDecoder.decode(""));
		grid.setWidget(2, 1, images);

		grid.setText(3, 0, "");
		grid.setWidget(3, 1, button);

		grid.setHTML(4, 0, StringDecoder.decode(""));
		grid.setWidget(4, 1, preview);

		// Wrap the contents in a DecoratorPanel
		DecoratorPanel decPanel = new DecoratorPanel();
		decPanel.setWidget(grid);


		return decPanel;
	}
	 
	/** Creates the dialog listing the given image options.
	 * @param options
	 */
	public ImageChooserDialog(ArrayList<LinkOption2> options) {
		// In DialogBox(autoHide, modal), false and true mean clicks outside do not hide the
		// dialog, and it is modal.
		super(false, true);
		this.options = options;
		this.setText(StringDecoder.decode(""));
		// Must follow the assignment of options, because buildForm iterates over options to fill
		// the list.
		this.setWidget(buildForm());
	}

	public void showFor(RichTextArea editor, String imageUrl) {
		this.targetEditor = editor;
		this.imageUrl = imageUrl;

		final String UNIQUE_MARKER = "";
		// Inserts an image whose source is the marker at the editor's cursor before the dialog
		// opens, so the HTML posted later already marks the spot.
		targetEditor.getExtendedFormatter().insertImage(UNIQUE_MARKER);

		// Show the dialog
		center();
		// Animation is enabled after centering, so only showing and hiding are animated.
		setAnimationEnabled(true);
		show();
	}
}
