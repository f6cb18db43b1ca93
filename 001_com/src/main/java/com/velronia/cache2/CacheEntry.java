/*
 * Holds one cached text with a label, creation and modification times and a validity flag, and
 * maps them to and from an XML document through the XmlConfigBase helpers. writeXml builds a fresh
 * document with one element per field, putting the label and content in CDATA and the numbers and
 * flag in text nodes, then records the target file's absolute path with setPath. load fills the
 * fields only once the file exists and passes verify, and then marks the entry loaded. CacheStore
 * pairs the two: it loads an existing entry, updates it and writes it back.
 */
package com.velronia.cache2;

import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;

import java.io.File;

import org.w3c.dom.Element;

import unnamed.StringDecoder;

public class CacheEntry extends XmlConfigBase {
	private long timestamp;
	private String content;
	private long createdAt = System.currentTimeMillis();
	/**
	 * Stays false until load succeeds or a caller sets it, as CacheStore.store does before
	 * writing.
	 */
	private boolean loaded = false;
	private String label;
	private boolean valid;

	/**
	 * A new entry is valid, and both times start at the current clock; createdAt gets its value
	 * through its field initializer.
	 */
	public CacheEntry() {
		timestamp = System.currentTimeMillis();
		valid = true;
	}
		
	/**
	 * Replaces any earlier document; each field element is preceded by an indent(2) node, and the
	 * root ends with indent(0).
	 */
	public void writeXml(File file) {
		document = createDocument();
		Element dom = document.createElement(StringDecoder.decode(""));		
		document.appendChild(dom);

		Element e = document.createElement(StringDecoder.decode(""));
		e.appendChild(document.createCDATASection(label));
		dom.appendChild(indent(2));
		dom.appendChild(e);

		e = document.createElement(StringDecoder.decode(""));
		e.appendChild(document.createCDATASection(content));
		dom.appendChild(indent(2));
		dom.appendChild(e);

		e = document.createElement("");
		e.appendChild(document.createTextNode(new StringBuilder().append(createdAt).toString()));
		dom.appendChild(indent(2));
		dom.appendChild(e);
		
		e = document.createElement(StringDecoder.decode(""));
		e.appendChild(document.createTextNode(new StringBuilder().append(valid).toString()));
		dom.appendChild(indent(2));
		dom.appendChild(e);
		
		e = document.createElement(StringDecoder.decode(""));
		e.appendChild(document.createTextNode(new StringBuilder().append(timestamp).toString()));
		dom.appendChild(indent(2));
		dom.appendChild(e);

		dom.appendChild(indent(2));
		dom.appendChild(e);
		dom.appendChild(indent(0));
		setPath(file.getAbsolutePath());
	}
	
	public long getCreatedAt() {
		return createdAt;
	}

	public String getContent() {
		return content;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public boolean load(File file) {
		if (! file.exists()) {
			return false;
		}
		// On a failed check the fields keep their previous values and the caller gets false.
		if (!verify(file)) {
			Logger2.log(40000, this, StringDecoder.decode("") + file.getAbsolutePath());
			return false;
		}

		// Read the fields from the loaded document
		label = getText(StringDecoder.decode(""));
		content = getText(StringDecoder.decode(""));

		createdAt = getLong("", 0);
		timestamp = getLong(StringDecoder.decode(""), 0);

		String txt = getString(StringDecoder.decode(""), StringDecoder.decode(""));
		// equals is case-sensitive, so valid becomes true only when the stored flag text matches
		// exactly.
		valid = txt.equals(StringDecoder.decode(""));

		setLoaded(true);
		return true;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getModifiedAt() {
		return timestamp;
	}

	public String getLabel() {
		return label;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setModifiedAt(long modifiedAt) {
		this.timestamp = modifiedAt;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
