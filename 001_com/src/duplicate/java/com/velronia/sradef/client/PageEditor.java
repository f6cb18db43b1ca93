/*
 * GWT entry point that lays out a two-tab page editor, with a rich text view at tab index 0 and a
 * plain source text area at index 1, and keeps the two in step through a server. On load it reads
 * the page id, the page source and a starting tab from elements already in the host page, then
 * posts the source so the server's reply fills the active view. Each tab change posts the content
 * of the tab being left, and the reply goes into the tab being entered. The save button copies the
 * active view's text and tab index into two hidden form fields and then calls a submitForm
 * function on the host window. currentTab is the shared state that decides which view each reply
 * and each save uses.
 */
package com.velronia.sradef.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

public class PageEditor implements EntryPoint, TabListener {

    /**
     * Index of the active tab: 0 for the rich text view and 1 for the source view.
     * onBeforeTabSelected updates it before any request starts, so replies and saves follow the
     * new tab.
     */
    int currentTab = 1; // default is the source tab

    final RichTextEditor richEditor;
    final TextArea sourceArea;
    final Hidden initialTabField;
    final Hidden modeField;
    final Button saveButton;
    final TabPanel tabs;
    final ScrollPanel scrollPane;

    /**
     * Page source read from the host page on load; only submit posts it.
     */
    String pageSource;
    String pageId;

    public PageEditor() {
        this.tabs = new TabPanel();
        this.richEditor = new RichTextEditor();
        this.sourceArea = new TextArea();

        this.initialTabField = new Hidden();
        this.modeField = new Hidden();
        this.saveButton = new Button();
        this.scrollPane = new ScrollPanel();

        pageId = "";
        pageSource = "";

    }

    public void onModuleLoad() {

        this.initialTabField.setValue(StringDecoder.decode(""));
        this.initialTabField.setName(StringDecoder.decode(""));
        this.modeField.setValue(StringDecoder.decode(""));
        this.modeField.setName(StringDecoder.decode(""));
        this.saveButton.setStyleName(StringDecoder.decode(""));
        this.saveButton.setText(StringDecoder.decode(""));

        this.sourceArea.setCharacterWidth(120);
        this.sourceArea.setVisibleLines(20);
        this.sourceArea.setWidth(StringDecoder.decode(""));
        this.richEditor.setWidth(StringDecoder.decode(""));

        this.scrollPane.add(this.sourceArea);

        this.tabs.add(richEditor, StringDecoder.decode(""));
        this.tabs.add(this.scrollPane, StringDecoder.decode(""));
        // This first selection happens before the tab listener is added, so it does not call
        // onBeforeTabSelected and sends no request.
        this.tabs.selectTab(currentTab);

        this.tabs.addTabListener(this);

        HiddenField tabTemp = new HiddenField(DOM
                .getElementById(StringDecoder.decode("")));
        HiddenField pageTemp = new HiddenField(DOM
                .getElementById(StringDecoder.decode("")));
        HiddenField contTemp = new HiddenField(DOM
                .getElementById(StringDecoder.decode("")));

        // These values come from page elements looked up by id; each HiddenField wraps an existing
        // element instead of creating a new one.
        pageId = pageTemp.getValue();
        pageSource = contTemp.getValue();

        /* move to this tab on load if needed */
        if (tabTemp.getValue() != null) {
            try {
                // A value such as "0" that differs from the current tab selects that tab. The
                // listener is registered by now, so onBeforeTabSelected sets currentTab and may
                // post a save. A value that is not a number, or a tab index the panel rejects,
                // raises an exception that the empty catch drops, and the source tab stays active.
                if (Integer.parseInt(tabTemp.getValue()) != this.currentTab) {
                    this.tabs.selectTab(Integer.parseInt(tabTemp.getValue()));
                }
            } catch (Exception e) {
            }
        }
        // Posts the loaded page source. When the starting tab is 0 the reply fills the rich text
        // view; otherwise it fills the source area.
        this.submit(this.currentTab == 0);

        this.saveButton.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {

                // The content of the active tab goes into initialTabField, and the tab index, "0"
                // or "1", goes into modeField, so the submitted form carries both the content and
                // which view it came from.
                if (currentTab == 0) {
                    initialTabField.setValue(richEditor.getContent());
                } else {
                    initialTabField.setValue(sourceArea.getText());
                }
                modeField.setValue("" + currentTab);
                submitForm();
            }

        });

        RootPanel.get(StringDecoder.decode("")).add(this.tabs);
        RootPanel.get(StringDecoder.decode("")).add(this.saveButton);
        RootPanel.get(StringDecoder.decode("")).add(this.initialTabField);
        RootPanel.get(StringDecoder.decode("")).add(this.modeField);

    }

    /**
     * Sends bodyData as a POST to url. On a 200 reply it parses the body as XML and takes the text
     * of the first child of the first element with the expected tag. isRichText is fixed when the
     * request is sent, so the reply lands in the view chosen then, even if the user has switched
     * tabs since. Other status codes are ignored without notice; transport errors and send
     * failures show an alert.
     */
    private void postRequest(final boolean isRichText, String url,
            String bodyData) {

        try {

            RequestBuilder builder = new RequestBuilder(RequestBuilder.POST,
                    url);
            builder.setHeader("", "");
            builder.sendRequest(bodyData, new RequestCallback() {
                public void onError(Request request, Throwable exception) {
                    Window.alert(StringDecoder.decode("") + exception.getMessage());
                }

                public void onResponseReceived(Request request, Response response) {
                    if (200 == response.getStatusCode()) {
                        String respText = response.getText();
                        Document doc = XMLParser.parse(respText);
                        NodeList nodeList = doc.getElementsByTagName(StringDecoder.decode(""));
                        String responseValue = nodeList.item(0).getFirstChild()
                                .getNodeValue();

                        if (isRichText) {
                            PageEditor.this.richEditor.setContent(responseValue);
                        } else {
                            PageEditor.this.sourceArea.setText(responseValue);
                        }
                    }
                }
            });

        } catch (RequestException e) {
            Window
                    .alert(StringDecoder.decode("")
                            + e.getMessage());
        }
    }

    /**
     * Converts the content of the tab being left; richTextToSource true means the source text is
     * going to the rich view. When both views are empty no request is made. The URL is a base read
     * from a page element, or empty when that element or its value is missing, plus a fixed
     * suffix. The form carries the page id, the content and a flag that is set only for the
     * rich-view direction.
     */
    private void save(final boolean richTextToSource, String content) {

        if (this.richEditor.getContent().length() == 0
                && this.sourceArea.getText().length() == 0) {
            return;
        }

        String protocol = "";
        Element src = DOM.getElementById(StringDecoder.decode(""));
        if (src != null) {
            HiddenField tempField = new HiddenField(src);
            if (tempField.getValue() != null) {
                protocol = tempField.getValue();
            }
        }
        protocol += StringDecoder.decode("");

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair(StringDecoder.decode(""), this.pageId));
        nvps.add(new NameValuePair(StringDecoder.decode(""), content));
        nvps.add(new NameValuePair(StringDecoder.decode(""),
                richTextToSource ? StringDecoder.decode("") : ""));

        // The content parameter is reused to hold the encoded form body.
        content = FormEncoder.encodeForm(nvps);
        postRequest(richTextToSource, protocol, content);
    }

    /**
     * Calls a submitForm function that must be defined on the host window; through GWT's JSNI this
     * static native body runs as JavaScript.
     */
    public static native void submitForm() /*-{
                                           $wnd.submitForm();
                                           }-*/;

    /**
     * Sends the same request as save, but it posts the page source read at load and has no empty
     * check, so it runs even when both views are blank.
     */
    private void submit(final boolean richTextToSource) {

        String protocol = "";
        Element src = DOM.getElementById(StringDecoder.decode(""));
        if (src != null) {
            HiddenField tempField = new HiddenField(src);
            if (tempField.getValue() != null) {
                protocol = tempField.getValue();
            }
        }
        protocol += StringDecoder.decode("");

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair(StringDecoder.decode(""), this.pageId));
        nvps.add(new NameValuePair(StringDecoder.decode(""),
                this.pageSource));
        nvps.add(new NameValuePair(StringDecoder.decode(""),
                richTextToSource ? StringDecoder.decode("") : ""));

        String postData = FormEncoder.encodeForm(nvps);

        postRequest(richTextToSource, protocol, postData);
    }

    /**
     * Always returns true, so no tab change is refused, and selecting the current tab again sends
     * nothing. Example: moving from tab 1 to tab 0 sets currentTab to 0 and calls save(true,
     * source text), and the reply becomes the rich view's HTML. Moving to tab 1 posts the rich
     * view's HTML instead.
     */
    public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {

        /* if we are not switching tabs, then ignore */
        if (tabIndex == this.currentTab) {
            return true;
        }

        this.currentTab = tabIndex;

        if (this.currentTab == 0) // rich text editor
        {
            this.save(true, this.sourceArea.getText()); // first parameter:
            // true means
            // we are
            // converting
            // from source
            // to rich text
            // editor
        } else {
            this.save(false, this.richEditor.getContent());
        }

        return true;
    }

    /**
     * Left empty because all the work happens before the selection, in onBeforeTabSelected.
     */
    public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
    }

}
