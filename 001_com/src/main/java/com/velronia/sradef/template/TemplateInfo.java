package com.velronia.sradef.template;

import com.velronia.core.log.Logger2;
import com.velronia.util.Tokenizer;

import unnamed.StringDecoder;

/**
 * A variable of a template ($SYN_VAR(...)): its kind (Anchor, Image or Text), its name and the values shown for it.
 */
public class TemplateInfo {

	private String folder = "";
	private String name = "";
	private String version;
	private String displayName = "";
	private String title;
	private String description;
	private String notes = "";

	/**
	 * Reads the fields from the variable's text, separated by '|'.
	 */
	public boolean parseFields(String line) {
		Tokenizer st = new Tokenizer(line, '|', true);
		if (st.countTokens() < 2) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			return false;
		}
		folder = st.tokenAt(0);
		name = st.tokenAt(1);
		version = st.tokenAt(2);
		displayName = st.tokenAt(3);
		description = st.tokenAt(4);
		return true;
	}

	public String getFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getNotes() {
		return notes;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.toString().equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
