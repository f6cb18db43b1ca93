package com.velronia.sradef.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RichTextArea;

/**
 * The formatting buttons above a rich text editor.
 */
public class EditorToolbar extends Composite implements ClickHandler {

	private final RichTextArea editor;
	private final String contextRelativeUrl;
	private final HorizontalPanel panel = new HorizontalPanel();
	private final Button bold = new Button("B");
	private final Button italic = new Button("I");
	private final Button underline = new Button("U");
	private final Button orderedList = new Button("1.");
	private final Button unorderedList = new Button("&bull;");
	private final Button link = new Button("@");
	private final Button removeFormat = new Button("&times;");

	public EditorToolbar(RichTextArea editor, String contextRelativeUrl) {
		this.editor = editor;
		this.contextRelativeUrl = contextRelativeUrl;
		Button[] buttons = { bold, italic, underline, orderedList, unorderedList, link, removeFormat };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addClickHandler(this);
			panel.add(buttons[i]);
		}
		initWidget(panel);
	}

	public void onClick(ClickEvent event) {
		RichTextArea.Formatter formatter = editor.getFormatter();
		if (formatter == null) {
			return;
		}
		Object sender = event.getSource();
		if (sender == bold) {
			formatter.toggleBold();
		} else if (sender == italic) {
			formatter.toggleItalic();
		} else if (sender == underline) {
			formatter.toggleUnderline();
		} else if (sender == orderedList) {
			formatter.insertOrderedList();
		} else if (sender == unorderedList) {
			formatter.insertUnorderedList();
		} else if (sender == link) {
			String url = Window.prompt("", contextRelativeUrl);
			if (url != null && url.length() > 0) {
				formatter.createLink(url);
			}
		} else if (sender == removeFormat) {
			formatter.removeFormat();
		}
	}
}
