/*
 * Holds one content entry (type, title, link, source, caption, alternate text), filled either by
 * parseLine from a '|'-separated line or by the setters. getResolvedUrl picks the alternate text,
 * then the link, then the title, and passes the result to FileUtils2.resolvePath unless it starts
 * with one of two decoded prefixes. Equality and toString both go by title.
 */
package com.velronia.sradef.cache;

import com.velronia.util.FileUtils2;
import com.calnodor.TextEscaper;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

public class ContentItem  {
	private String title;
	private String link 			= "";
	/**
	 * Unlike the other fields, caption has no initial value and stays null until parseLine or
	 * setCaption sets it.
	 */
	private String caption;
	private String source			= "";
	private String alternateText	= "";
	private String type				= "";

	public static final String TYPE_ANCHOR	= "Anchor";
	public static final String TYPE_IMAGE	= "Image";
	public static final String TYPE_TEXT	= "Text";

	public ContentItem() {
		title = "";
	}

	public String getEscapedTitle() {
		return TextEscaper.escapeHtmlAttribute(title);
	}

	/**
	 * Needs at least two tokens; otherwise it logs, returns false and leaves every field
	 * unchanged. Tokens are assigned in the order type, title, link, source, caption.
	 */
	public boolean parseLine(String line) {
		Tokenizer st = new Tokenizer(line, '|', true);
		if (st.countTokens() < 2) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return false;
		}
		type	= st.tokenAt(0);
		title 	= st.tokenAt(1);
		link 	= st.tokenAt(2);
		source 	= st.tokenAt(3);
		caption = st.tokenAt(4);
		return true;
	}

	public void setAlternateText(String alternateText) {
		this.alternateText = alternateText;
	}

	public String getLink() {
		return link;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setSource(String source) {
		this.source = source;
	}


	public String getAlternateText() {
		return alternateText;
	}

	@Override
	public boolean equals(Object obj) {
		// Any object whose toString() equals this title matches, so a plain String holding the
		// title is equal to this item.
		return obj.toString().equals(title);
	}


	public String getType() {
		return type;
	}

	public void setCaption(String string) {
		caption = string;
	}

	public void setLink(String string) {
		link = string;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * A blank alternate text falls through to the link, and a blank link falls through to the
	 * title. For example, alternate text "  " and link "a.htm" resolve from "a.htm".
	 */
	public String getResolvedUrl() {
		String value = null;
		if (getAlternateText() != null && getAlternateText().trim().length() != 0) {
			value = getAlternateText();
		} else {
			value = getLink();
		}

		if (value == null || value.trim().length() == 0) {
			value = getTitle();
		}

		// Both prefixes are compared against the lower-cased value, so a match is
		// case-insensitive.
		if (value.toLowerCase().startsWith(StringDecoder.decode("")) || value.toLowerCase().startsWith(StringDecoder.decode(""))) {
			return value;
		} else {
			return FileUtils2.resolvePath(value, true);	
		}
	}

	public String getSource() {
		return source;
	}

	public void setTitle(String string) {
		title = string;
	}


}
