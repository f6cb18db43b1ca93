/*
 * Wraps a RichTextArea with an EditorToolbar above it in a vertical panel and exposes the area's
 * HTML through getHtml and setHtml. The toolbar gets a context URL read from a hidden page
 * element, or an empty string when that element is absent.
 */
package com.velronia.sradef.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import unnamed.StringDecoder;

/**
 * The RichText widget class
 */
public class RichEditorWidget extends Composite {

	private RichTextArea editor;

	public RichEditorWidget() {
		// This local variable holds the whole panel, not the field, so the height applies to
		// toolbar and editor together; buildEditor has already assigned the field.
		Widget editor = this.buildEditor();
		editor.setHeight(StringDecoder.decode(""));
		initWidget(editor);
	}
	
	private Widget buildEditor() {
		String contextRelativeUrl = "";
		Element urlElement = DOM.getElementById(StringDecoder.decode(""));
		if (urlElement != null) {
			HiddenField tmpHidden = new HiddenField(urlElement);
			if (tmpHidden.getValue() != null) {
				contextRelativeUrl = tmpHidden.getValue();
			}
		}
		
		// Editor instance...
		editor = new RichTextArea();
		// The toolbar is handed the editor itself, so toolbar actions change the same area that
		// getHtml reads.
		final EditorToolbar basicControls = new EditorToolbar(editor, contextRelativeUrl);

		VerticalPanel panel = new VerticalPanel();
		panel.add(basicControls);
		panel.add(editor);

		editor.setStyleName(StringDecoder.decode(""));
		panel.setWidth(StringDecoder.decode(""));
		panel.setCellVerticalAlignment(editor, HasVerticalAlignment.ALIGN_TOP);
		return panel;
	}

	public String getHtml() {
		return editor.getHTML();
	}

	public void setHtml(String html) {
		editor.setHTML(html);
	}
	
	public void refresh() {
		
	}
}
