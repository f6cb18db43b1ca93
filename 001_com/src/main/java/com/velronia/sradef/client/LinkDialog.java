/*
 * Modal dialog for inserting a link into a rich text area. The user types a URL or picks one of
 * the page names given at construction, and an image preview shows the choice. Insert posts the
 * chosen text and the editor's current HTML to a URL built from targetUrl; on a 200 reply the
 * editor's HTML is replaced with the reply body. open must be called before Insert can work,
 * because it supplies the editor and targetUrl that submit uses.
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

public class LinkDialog extends DialogBox {
    /**
     * Value of the first list entry, so picking that entry clears the URL box and the preview.
     */
    private static final String emptyValue = "";

    private RichTextArea editor;

    private Image preview;

    private String targetUrl;

    /**
     * Supplies the list entries; only each item's name is used, as both label and value.
     */
    private ArrayList<PageItem> items;

    public LinkDialog(ArrayList<PageItem> items) {

        // DialogBox(false, true) makes the dialog modal and keeps it from hiding on outside
        // clicks.
        super(false, true);
        this.items = items;
        setText(StringDecoder.decode("")); //$NON-NLS-1$
        // The content is built here, so items must be set first; the list is read only once, and
        // later changes to it are not shown.
        setWidget(createContent());
    }

    public Widget createContent() {
        FlexTable grid = new FlexTable();
        grid.setCellSpacing(6);

        FlexTable.FlexCellFormatter cellFormatter = grid.getFlexCellFormatter();

        grid.setHTML(0, 0, StringDecoder.decode("")); //$NON-NLS-1$
        cellFormatter.setColSpan(0, 0, 2);
        cellFormatter.setHorizontalAlignment(0, 0,
                HasHorizontalAlignment.ALIGN_CENTER);

        // Add the insert and close buttons
        Button insertButton = new Button("");
        Button closeButton = new Button(StringDecoder.decode("")); //$NON-NLS-1$
        final TextBox urlField = new TextBox();

        final ListBox listbox = new ListBox(false);

        FlexTable layout = grid;
        Image previewImage = new Image();
        this.preview = previewImage;

        int i = 0;

        listbox.addItem(StringDecoder.decode(""), LinkDialog.emptyValue);

        while (i < items.size()) {
            String itemName = items.get(i).getName();
            // The page name is also the item value, so selecting an entry puts the name itself in
            // the URL box.
            listbox.addItem(itemName, items.get(i).getName());
            i++;
        }
        listbox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                String docToPreview = listbox.getValue(listbox.getSelectedIndex());
                urlField.setText(docToPreview);
                preview.setUrl(docToPreview);
            }
        });

        // Listen for clicks on the insert button.
        insertButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {

                // The dialog hides whether or not anything was sent, so an empty URL box just
                // closes it. The request started by submit completes after the dialog is hidden.
                String text = urlField.getText();
                /* check the linktext field */
                if (text != null && text.length() > 0) {
                    submit(text);
                }
                hide();
            }
        });

        closeButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                hide();
            }
        });

        urlField.setWidth(StringDecoder.decode(""));
        layout.setHTML(1, 0, StringDecoder.decode(""));
        layout.setWidget(1, 1, urlField);
        layout.setHTML(2, 0, StringDecoder.decode(""));
        layout.setWidget(2, 1, listbox);
        layout.setText(3, 0, "");

        layout.setWidget(3, 1, insertButton);
        layout.setHTML(4, 0, StringDecoder.decode("")); //$NON-NLS-1$
        layout.setWidget(4, 1, previewImage);

        DecoratorPanel wrapper = new DecoratorPanel();
        wrapper.setWidget(layout);

        return wrapper;
    }

    public void open(RichTextArea editor, String targetUrl) {

        this.editor = editor;
        this.targetUrl = targetUrl;

        // Inserts an image with an empty URL into the editor at the cursor before the dialog
        // appears.
        this.editor.getExtendedFormatter().insertImage("");
        /* center the dialog box */
        this.center();
        
        this.setAnimationEnabled(true);

        this.show();
    }

    private void submit(String linkText) {

        // The editor's HTML is read when Insert is pressed, so the server gets the content as it
        // stands at that moment.
        String html = this.editor.getHTML();

        // Three fields in fixed order: the link text, an empty value and the editor HTML.
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
        nvps.add(new NameValuePair(StringDecoder.decode(""), linkText));
        nvps.add(new NameValuePair(StringDecoder.decode(""), ""));
        nvps.add(new NameValuePair(StringDecoder.decode(""), html));

        String bodyData = FormEncoder.encodeForm(nvps);

        // URL.encode escapes the whole combined URL but leaves its reserved separators intact.
        String url = URL.encode(this.targetUrl + StringDecoder.decode(""));

        RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, url);

        try {
            builder.setHeader("", "");
            builder.sendRequest(bodyData, new RequestCallback() {
                public void onResponseReceived(Request req, Response resp) {

                    try {
                        // Only a 200 reply changes the editor, and other codes are ignored. An
                        // exception while applying the reply shows an alert with its message.
                        if (200 == resp.getStatusCode()) {

                            String text = resp.getText();

                            LinkDialog.this.editor.setHTML(text);

                        }

                    } catch (Exception e) {
                        Window.alert(StringDecoder.decode("") + e.getMessage());
                    }
                }

                public void onError(Request req, Throwable ex) {
                    Window.alert(ex.getMessage());
                }
            });

        } catch (RequestException e) {
            // A request that cannot be sent is reported in an alert and leaves the editor
            // unchanged.
            Window.alert(e.getMessage());
        }

    }
}
