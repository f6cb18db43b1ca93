package com.velronia.sradef.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

/**
 * A class to handle click requests for the Save button of the editor. Based on which tab is selected, will save
 * the content
 */
class SaveClickHandler implements ClickHandler {

	final PageEditor editor;


	SaveClickHandler(PageEditor wrapper) {
		editor = wrapper;
	}
	
	public void onClick(ClickEvent event) {		
		// Capture the content from the selected editor
		if (editor.selectedTab == 0) {
			editor.contentField.setValue(editor.richEditor.getHtml());
		} else {
			editor.contentField.setValue(editor.textEditor.getText());
		}
		
		// Capture the selected tab
		editor.pageIdField.setValue("" + editor.selectedTab);

		PageEditor.submitForm();
	}

	
}
