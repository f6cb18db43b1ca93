/*
 * Entry point that builds a small chat panel inside a decorated frame: a header, a scrollable HTML
 * message view and a text box below it. Pressing Enter in the box appends a timestamp and the
 * escaped text to the view's existing HTML and clears the box. The shown handlers keep messages
 * only in this view.
 */
package com.velronia.sradef.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;

import java.sql.Time;

import unnamed.StringDecoder;

public class ChatModule implements EntryPoint {

    TextBox input;

    /**
     * Holds the whole chat history as one HTML string that grows with each message.
     */
    private HTML messageView = new HTML();

    public ChatModule() {
        input = new TextBox();
    }

    public void onModuleLoad() {

        DockPanel frame = new DockPanel();

        frame.setStyleName(StringDecoder.decode(""));
        frame.setSpacing(4);
        frame.setHorizontalAlignment(DockPanel.ALIGN_CENTER);
        frame.add(new HTML(StringDecoder.decode("")), DockPanel.NORTH);

        final StringBuffer html = new StringBuffer();
        html.append(StringDecoder.decode(""));

        input.addKeyUpHandler(new KeyUpHandler() {
            public void onKeyUp(KeyUpEvent event) {
                // Only the Enter key posts a message; other keys just edit the box.
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {

                    // The old HTML is reused as it is because each message was escaped when it was
                    // added; only the new text is escaped here. java.sql.Time prints the current
                    // local time as hh:mm:ss, for example 14:05:09.
                    String s = messageView.getHTML() + StringDecoder.decode("")
                            + (new Time(System.currentTimeMillis())).toString()
                            + StringDecoder.decode("") + escapeText(input.getText());

                    messageView.setHTML(s);
                    input.setText("");

                }
            }
        });


        // Sets the starting HTML built above, which the key handler later appends to.
        messageView.setHTML(html.toString());

        input.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
            }
        });

        messageView.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);

        ScrollPanel chatView = new ScrollPanel(messageView);
        chatView.setSize(StringDecoder.decode(""), StringDecoder.decode(""));
        input.setWidth(StringDecoder.decode(""));

        frame.add(chatView, DockPanel.CENTER);
        frame.add(input, DockPanel.SOUTH);

        frame.ensureDebugId(StringDecoder.decode(""));

        DecoratorPanel dp = new DecoratorPanel();
        dp.setWidget(frame);
        RootPanel.get().add(dp);

    }

    /**
     * Replaces the five HTML-special characters with entities so typed text shows literally
     * instead of being read as markup. Example: Tom's <b> becomes Tom&#39;s &lt;b&gt;. All other
     * characters are copied unchanged.
     */
    private static String escapeText(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

}
