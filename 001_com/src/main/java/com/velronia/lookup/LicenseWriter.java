package com.velronia.lookup;

import com.velronia.core.log.Logger2;
import com.velronia.util.FileCipher2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a small XML document: named values as child elements of one element, lists, and maps
 * whose entries are elements carrying the key as an attribute. It writes the document as text
 * or to a file. Secret values are written encrypted with FileCipher2.
 */
public class LicenseWriter {

	private final Document document;

	/** The element the values are added to */
	private final Element element;

	/**
	 * A new document whose root element has the name.
	 */
	public LicenseWriter(String rootName) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		element = document.createElement(rootName);
		document.appendChild(element);
	}

	/**
	 * Adds an element of the name to the parent of an existing document; the values go into it.
	 */
	public LicenseWriter(Document document, Element parent, String name) {
		this.document = document;
		element = document.createElement(name);
		parent.appendChild(element);
	}

	// ---------------------------------------------------------------- values

	public Element addValue(String name, String value) {
		return append(element, name, value);
	}

	/** Adds an element of the name holding the value as its text to the parent. */
	private Element append(Element parent, String name, String value) {
		Element child = document.createElement(name);
		child.appendChild(document.createTextNode(value == null ? "" : value));
		parent.appendChild(child);
		return child;
	}

	public Element addText(String name, String value) {
		return addValue(name, value);
	}

	public Element addTextValue(String name, String value) {
		return addValue(name, value);
	}

	public Element addElement(String name, String value) {
		return addValue(name, value);
	}

	public Element setValue(String name, String value) {
		return addValue(name, value);
	}

	public Element setText(String name, String value) {
		return addValue(name, value);
	}

	public Element addInt(String name, int value) {
		return addValue(name, String.valueOf(value));
	}

	public Element setBoolean(String name, boolean value) {
		return addValue(name, String.valueOf(value));
	}

	/**
	 * Adds the value encrypted (as XmlSettings.findValue reads it back).
	 */
	public Element setSecretValue(String name, String value) {
		String stored = "";
		if (value != null && value.length() > 0) {
			try {
				stored = FileCipher2.encryptText(value);
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage());
			}
		}
		return addValue(name, stored);
	}

	/**
	 * Adds an element of the name holding one element of the item name per value.
	 */
	public Element addList(String name, String itemName, List<String> values) {
		Element list = document.createElement(name);
		for (String value : values) {
			append(list, itemName, value);
		}
		element.appendChild(list);
		return list;
	}

	/**
	 * Adds an element of the section name holding one element of the entry name per map entry,
	 * with the key in its attribute of the entry name and the value as its text (as
	 * XmlSettings.getChildAttributes reads them with the entry name as key).
	 */
	public Element setChildAttributes(String section, String entryName, Map<String, String> entries) {
		Element list = document.createElement(section);
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			append(list, entryName, entry.getValue()).setAttribute(entryName, entry.getKey());
		}
		element.appendChild(list);
		return list;
	}

	public Element generate(String section, String entryName, Map<String, String> entries) {
		return setChildAttributes(section, entryName, entries);
	}

	// ---------------------------------------------------------------- output

	private void transform(Result result) throws IOException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), result);
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public String toXml() throws IOException {
		StringWriter writer = new StringWriter();
		transform(new StreamResult(writer));
		return writer.toString();
	}

	public String getLicense() throws IOException {
		return toXml();
	}

	/**
	 * Writes the document to the file; false if it can't be written.
	 */
	public boolean save(File file) {
		try (OutputStream out = new FileOutputStream(file)) {
			transform(new StreamResult(out));
			return true;
		} catch (IOException e) {
			Logger2.log(40000, this, file + " " + e.getMessage());
			return false;
		}
	}

	public boolean writeTo(File file) {
		return save(file);
	}
}
