package com.velronia.sradef.client;

import com.google.gwt.core.client.EntryPoint;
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

/**
 * Entry point of the page editor. Offers a rich text editor and a plain text editor
 * for the HTML code on two tabs.
 */
public class PageEditor implements EntryPoint, TabListener {

	final TabPanel tabPanel;
	final RichEditorWidget richEditor;
	final TextArea textEditor;


	// Hidden fields to capture the content of the selected tab and the index of the tab
	// selected. 
	final Hidden contentField;
	final Hidden pageIdField;
	
	// The save button submits the form with the captured content.
	final Button saveButton;
	final ScrollPanel textEditorScroll;

	String pageUrl = "";
	String pageName = "";
	
	int selectedTab = 1;


	public PageEditor() {
		tabPanel = new TabPanel();
		richEditor = new RichEditorWidget();
		textEditor = new TextArea();
		contentField = new Hidden();
		pageIdField = new Hidden();
		saveButton = new Button();
		textEditorScroll = new ScrollPanel();
	}

	/**
	 * Called when new element is selected
	 */
	public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
	}
	
	/**
	 * Posts the page's url and name to the server; the response is loaded into one of the editors.
	 * @param toXhtml
	 */
	private void saveAll(boolean toXhtml) {
		String contextRelativeUrl = "";
		Element urlElement = DOM.getElementById(StringDecoder.decode(""));
		if (urlElement != null) {
			HiddenField tmpHidden = new HiddenField(urlElement);
			if (tmpHidden.getValue() != null) {
				contextRelativeUrl = tmpHidden.getValue();
			}
		}
	
		contextRelativeUrl = contextRelativeUrl + StringDecoder.decode("");
		List<NameValue> inputs = new ArrayList<NameValue>();
		inputs.add(new NameValue(StringDecoder.decode(""), pageUrl));
		inputs.add(new NameValue(StringDecoder.decode(""), pageName));
		inputs.add(new NameValue(StringDecoder.decode(""), toXhtml ? StringDecoder.decode("") : ""));

		String contentToPost = FormEncoder.encode(inputs);
		postRequest(toXhtml, contextRelativeUrl, contentToPost);
	}
	
	
	/**
	 * Submits the page's form.
	 */
	public static native void submitForm() /*-{
		$wnd.document.forms[0].submit();
	}-*/;

	/**
	 * Called when user clicks on first tab (index = 0) or second tab (index = 1). Selecting 
	 * tab 0 shows the rich text editor. Selecting tab 1 shows the HTML code 
	 */
	public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
		// Do not do anything if the event is for the currently selected tab
		if (tabIndex == selectedTab) {
			return true;
		}
		selectedTab = tabIndex;
		if (selectedTab == 0) {
			saveContent(true, this.textEditor.getText());
		} else {
			saveContent(false, this.richEditor.getHtml());
		}
		
		return true;
	}

	/**
	 * Invoked when user switches to a different tab
	 */
	private void saveContent(boolean toXhtml, String content) {
		
		// If there is nothing to SAVE then don't even bother to do so
		if (richEditor.getHtml().length() == 0 && textEditor.getText().length() == 0) {
			return;
		}
		
		String contextRelativeUrl = "";
		Element urlElement = DOM.getElementById(StringDecoder.decode(""));
		if (urlElement != null) {
			HiddenField tmpHidden = new HiddenField(urlElement);
			if (tmpHidden.getValue() != null) {
				contextRelativeUrl = tmpHidden.getValue();
			}
		}
	
		contextRelativeUrl = contextRelativeUrl + StringDecoder.decode("");
		List<NameValue> inputs = new ArrayList<NameValue>();
		inputs.add(new NameValue(StringDecoder.decode(""), pageUrl));
		inputs.add(new NameValue(StringDecoder.decode(""), content));
		inputs.add(new NameValue(StringDecoder.decode(""), toXhtml ? StringDecoder.decode("") : ""));
		String contentToPost = FormEncoder.encode(inputs);
		postRequest(toXhtml, contextRelativeUrl, contentToPost);
	}
	
	private void postRequest(final boolean toXhtml, final String contextRelativeUrl, final String contentToPost) {
		try {
			RequestBuilder req = new RequestBuilder(RequestBuilder.POST, contextRelativeUrl);
			req.setHeader("", "");
			req.sendRequest(contentToPost, new RequestCallback() {
				public void onError(Request request, Throwable exception) {
					Window.alert(StringDecoder.decode("") + exception.getMessage());
				}

				public void onResponseReceived(Request request, Response response) {
					if (200 == response.getStatusCode()) {
						String responseMessage = response.getText();
						Document doc = XMLParser.parse(responseMessage);
						NodeList labels = doc.getElementsByTagName(StringDecoder.decode(""));
						String content = labels.item(0).getFirstChild().getNodeValue();
						if (toXhtml) { // Converting from HTML code to rich text
							richEditor.setHtml(content);
						} else {
							textEditor.setText(content);
						}
					}
				}
			});
		} catch (RequestException e) {
			Window.alert(StringDecoder.decode("") + e.getMessage());
		}
	}

	public void onModuleLoad() {

		contentField.setValue(StringDecoder.decode(""));
		contentField.setName(StringDecoder.decode(""));
		
		pageIdField.setValue(StringDecoder.decode(""));
		pageIdField.setName(StringDecoder.decode(""));

		saveButton.setStyleName(StringDecoder.decode(""));
		saveButton.setText(StringDecoder.decode(""));
		
		textEditor.setCharacterWidth(120);
		textEditor.setVisibleLines(20);
		textEditor.setWidth(StringDecoder.decode(""));
		
		richEditor.setWidth(StringDecoder.decode(""));

		textEditorScroll.add(textEditor);

		tabPanel.add(richEditor, StringDecoder.decode(""));
		tabPanel.add(textEditorScroll, StringDecoder.decode(""));
		
		tabPanel.selectTab(selectedTab);

		tabPanel.addTabListener(this);
		
		
		HiddenField selectedTabIndex = new HiddenField(DOM.getElementById(StringDecoder.decode("")));
		HiddenField tmpPageUrl = new HiddenField(DOM.getElementById(StringDecoder.decode("")));
		HiddenField tmpPageName = new HiddenField(DOM.getElementById(StringDecoder.decode("")));
		this.pageUrl = tmpPageUrl.getValue();
		this.pageName = tmpPageName.getValue();

		if (selectedTabIndex.getValue() != null) {
			try {
				int val = Integer.parseInt(selectedTabIndex.getValue());
				if (val != selectedTab) {
					tabPanel.selectTab(Integer.parseInt(selectedTabIndex.getValue()));
				}
			} catch (Exception e) {
				// An invalid index keeps the default tab
			}
		}
		
		// Load the page's content into the selected editor
		saveAll(selectedTab == 0);
		
		
		saveButton.addClickHandler(new SaveClickHandler(this));

		RootPanel widgetHolder = RootPanel.get(StringDecoder.decode(""));
		widgetHolder.add(tabPanel);
		
		widgetHolder = RootPanel.get(StringDecoder.decode(""));		
		widgetHolder.add(saveButton);
		
		widgetHolder = RootPanel.get(StringDecoder.decode(""));
		widgetHolder.add(contentField);
		widgetHolder = RootPanel.get(StringDecoder.decode(""));
		widgetHolder.add(pageIdField);
	}
}
