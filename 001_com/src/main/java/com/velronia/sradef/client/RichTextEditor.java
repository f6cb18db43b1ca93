package com.velronia.sradef.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import unnamed.StringDecoder;

public class RichTextEditor extends Composite {

    private RichTextArea editor;

    private Widget buildEditor() {
        // set the inital text if available
        String content = "";
        Element src = DOM.getElementById(StringDecoder.decode(""));
        if (src != null) {
            HiddenField tempField = new HiddenField(src);
            if (tempField.getValue() != null) {
                content = tempField.getValue();
            }
        }
        // Create the RTF editor
        this.editor = new RichTextArea();

        // Create the toolbar, passing a reference to the RTA widget
        EditorToolbar editorToolbar = new EditorToolbar(this.editor, content);

        // Create a vertical panel to hold the toolbar and editor together

        VerticalPanel editorContainer = new VerticalPanel();
        editorContainer.add(editorToolbar);
        editorContainer.add(this.editor);

        // Style the widgets contained in the vertical panel
        this.editor.setStyleName(StringDecoder.decode(""));
        editorContainer.setWidth(StringDecoder.decode(""));
        editorContainer.setCellVerticalAlignment(this.editor,
                HasVerticalAlignment.ALIGN_TOP);

        return editorContainer;
    }

    public void setContent(String content) {
        this.editor.setHTML(content);
    }

    public void refresh() {
    }

    public String getContent() {

        return this.editor.getHTML();
    }

    public RichTextEditor() {

        Widget widget = this.buildEditor();
        widget.setHeight(StringDecoder.decode(""));
        initWidget(widget);

    }

}
