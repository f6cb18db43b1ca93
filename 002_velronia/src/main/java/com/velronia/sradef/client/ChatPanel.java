/*
 * Builds one chat view when the module loads: a heading at the top of a dock, a scrollable history
 * in the middle and a message box at the bottom, all inside a decorator panel added to the page
 * root. Pressing Enter in the box appends the current time and the escaped text to the history's
 * markup and clears the box. In the code shown, the history lives only in the page and is never
 * sent anywhere.
 */
package com.velronia.sradef.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;

import java.sql.Time;

import unnamed.StringDecoder;

/**
 * A chat panel that appends each entered message, with its time, to the history.
 */
public class ChatPanel implements EntryPoint {
	
	TextBox messageBox = new TextBox();
	/**
	 * The whole history is one HTML string, so each new entry reads back all of the current
	 * markup, concatenates onto it and writes it back.
	 */
	private HTML chatHistory = new HTML();
	
	public void onModuleLoad()  {
		DockPanel dock = new DockPanel();
		dock.setStyleName(StringDecoder.decode(""));
		dock.setSpacing(4);
		dock.setHorizontalAlignment(DockPanel.ALIGN_CENTER);
		dock.add(new HTML(StringDecoder.decode("")), DockPanel.NORTH);
	

		final StringBuffer buff = new StringBuffer();
		buff.append(StringDecoder.decode(""));
		
		messageBox.addKeyUpHandler(new KeyUpHandler() {

			@SuppressWarnings("deprecation")
			public void onKeyUp(KeyUpEvent event) {
				int intVal = event.getNativeKeyCode();
				// Only Enter commits a message; every other key just edits the box.
				if (intVal == KeyCodes.KEY_ENTER) {
					String history = chatHistory.getHTML();
					// At 14:05:09, typing a<b appends the time as 14:05:09 and the text as a&lt;b,
					// so the user's text shows as text and never becomes markup, while the decoded
					// separators around it are inserted as HTML.
					history = history + StringDecoder.decode("") + new Time(System.currentTimeMillis() ).toString() + StringDecoder.decode("") + SafeHtmlUtils.htmlEscape(messageBox.getText());
					chatHistory.setHTML(history);
					// Clearing the box keeps the next Enter from appending the same text again.
					messageBox.setText("");
				}
			}});
		// The starting markup is set here; the handler above only runs on later key events, so
		// this does not overwrite any entry.
		chatHistory.setHTML(buff.toString());
		
		messageBox.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
			}});

			chatHistory.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		// The scroll panel has a fixed size, so a growing history scrolls inside it instead of
		// stretching the dock.
		ScrollPanel chatHistoryScroll = new ScrollPanel(chatHistory);
		chatHistoryScroll.setSize(StringDecoder.decode(""), StringDecoder.decode(""));
		
		messageBox.setWidth(StringDecoder.decode(""));
		
		dock.add(chatHistoryScroll, DockPanel.CENTER);
		dock.add(messageBox, DockPanel.SOUTH);
		dock.ensureDebugId(StringDecoder.decode(""));
		
		DecoratorPanel decPanel = new DecoratorPanel();
		decPanel.setWidget(dock);
		
		RootPanel.get().add(decPanel);
	}
}
