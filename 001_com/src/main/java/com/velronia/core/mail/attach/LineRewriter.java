package com.velronia.core.mail.attach;

/** Rewrites the text sections of a message for EmailAttachmentParser.transformMessage. */
public interface LineRewriter {

	String rewriteHtml(String html);

	String rewritePlain(String text);
}
