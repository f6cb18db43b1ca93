package com.velronia.codes;

import com.velronia.perflog.PerfLog;
import com.velronia.util.FileCipher2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the settings that are kept in an XML file: loads the file into a DOM document, finds
 * elements and reads their text, builds a new document and writes it back. Secret values are
 * kept encrypted with FileCipher2.
 */
public class AbstractSettings {

	private static final String EMPTY = "";
	private static final String ENTRY_TAG = "Entry";
	private static final String KEY_ATTRIBUTE = "key";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String FLAG_ATTRIBUTE = "flag";

	/** The loaded or newly built document */
	protected Document document;

	/** The same document, under the names some settings classes use */
	protected Document doc;
	protected Document documentElement;

	// ---------------------------------------------------------------- loading

	public boolean load(InputStream in) {
		if (in == null) {
			return false;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(in);
			doc = document;
			documentElement = document;
			return true;
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getClass().getName() + " " + e.getMessage());
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	public boolean load(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		try {
			return load(new FileInputStream(file));
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
			return false;
		}
	}

	public boolean load(String path) {
		return path != null && load(new File(path));
	}

	public boolean parse(InputStream in) {
		return load(in);
	}

	public boolean parseDocument(InputStream in) {
		return load(in);
	}

	public boolean loadContent(InputStream in) {
		return load(in);
	}

	public boolean loadDocument(InputStream in) {
		return load(in);
	}

	public boolean loadDocument(File file) {
		return load(file);
	}

	public boolean loadDocument(String path) {
		return load(path);
	}

	public boolean loadXml(File file) {
		return load(file);
	}

	public boolean loadFile(File file) {
		return load(file);
	}

	public boolean readDocument(File file) {
		return load(file);
	}

	public boolean isConfigValid(String path) {
		return load(path);
	}

	/**
	 * Takes a document parsed elsewhere; false when it has no root element.
	 */
	public boolean validateDocument(Document parsed) {
		if (parsed == null || parsed.getDocumentElement() == null) {
			return false;
		}
		document = parsed;
		doc = parsed;
		documentElement = parsed;
		return true;
	}

	// ---------------------------------------------------------------- saving

	public boolean save(OutputStream out) {
		if (document == null || out == null) {
			return false;
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
			out.flush();
			return true;
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getClass().getName() + " " + e.getMessage());
			return false;
		}
	}

	public boolean save(File file) {
		if (file == null) {
			return false;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			return save(out);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
			return false;
		}
	}

	public boolean save(String path) {
		return path != null && save(new File(path));
	}

	public boolean saveDocument(File file) {
		return save(file);
	}

	public boolean saveDocument(String path) {
		return save(path);
	}

	public boolean writeDocument(File file) {
		return save(file);
	}

	public boolean saveTo(File file) {
		return save(file);
	}

	public boolean saveXml(File file) {
		return save(file);
	}

	// ---------------------------------------------------------------- building

	public Document newDocument() {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage());
			document = null;
		}
		doc = document;
		documentElement = document;
		return document;
	}

	public Document createDocument() {
		return newDocument();
	}

	/**
	 * A line break followed by the given number of tabs, to lay out the written file.
	 */
	public Node indent(int level) {
		StringBuilder sb = new StringBuilder("\n");
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
		return document.createTextNode(sb.toString());
	}

	public Node createIndent(int level) {
		return indent(level);
	}

	/**
	 * Adds a child element holding the text to the parent and returns it.
	 */
	public Element addChild(Element parent, String name, String value) {
		Element child = document.createElement(name);
		child.appendChild(document.createTextNode(value == null ? EMPTY : value));
		parent.appendChild(child);
		return child;
	}

	public Element addChildValue(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element addValueElement(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element putValue(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element addElement(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element setChildText(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	/**
	 * Adds the child element on a new line indented to the given level.
	 */
	public Element addSetting(Element parent, String name, String value, int level) {
		parent.appendChild(indent(level));
		return addChild(parent, name, value);
	}

	public Element addCDataChild(Element parent, String name, String value) {
		Element child = document.createElement(name);
		child.appendChild(document.createCDATASection(value == null ? EMPTY : value));
		parent.appendChild(child);
		return child;
	}

	/**
	 * The "attributes" of these settings are child elements, as getAttribute reads them.
	 */
	public Element setAttribute(Element element, String name, String value) {
		return addChild(element, name, value);
	}

	public Element setTextAttribute(Element element, String name, String value) {
		return addChild(element, name, value);
	}

	/**
	 * Adds a child element holding the value encrypted.
	 */
	public Element addSecretValue(Element parent, String name, String value) {
		String stored = EMPTY;
		if (value != null && value.length() > 0) {
			try {
				stored = FileCipher2.encryptText(value);
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage());
			}
		}
		return addChild(parent, name, stored);
	}

	/**
	 * An element holding one entry element per map entry.
	 */
	public Element appendEntries(Element parent, List<MapEntry> entries) {
		Element container = document.createElement(parent.getTagName() + ENTRY_TAG + "s");
		for (MapEntry entry : entries) {
			Element e = document.createElement(ENTRY_TAG);
			e.setAttribute(KEY_ATTRIBUTE, entry.getKey() == null ? EMPTY : entry.getKey());
			e.setAttribute(VALUE_ATTRIBUTE, entry.getValue() == null ? EMPTY : entry.getValue());
			e.setAttribute(FLAG_ATTRIBUTE, String.valueOf(entry.isFlag()));
			container.appendChild(e);
		}
		return container;
	}

	/**
	 * The entries that appendEntries wrote under the node.
	 */
	public List<MapEntry> parseEntries(Node node) {
		List<MapEntry> entries = new ArrayList<MapEntry>();
		if (!(node instanceof Element)) {
			return entries;
		}
		NodeList list = ((Element) node).getElementsByTagName(ENTRY_TAG);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			entries.add(new MapEntry(e.getAttribute(KEY_ATTRIBUTE), e.getAttribute(VALUE_ATTRIBUTE),
					Boolean.parseBoolean(e.getAttribute(FLAG_ATTRIBUTE))));
		}
		return entries;
	}

	// ---------------------------------------------------------------- finding

	/**
	 * The first element of the name (or matching the XPath expression when the name holds a '/')
	 * found down to the given depth below the start; the document element is at depth 1.
	 */
	public Node findNode(Node start, String name, int maxDepth) {
		if (start == null || name == null) {
			return null;
		}
		if (name.indexOf('/') >= 0) {
			try {
				return (Node) XPathFactory.newInstance().newXPath().evaluate(name, start, XPathConstants.NODE);
			} catch (Exception e) {
				PerfLog.logAt(40000, this, e.getMessage());
				return null;
			}
		}
		return search(start, name, 0, maxDepth);
	}

	private Node search(Node node, String name, int depth, int maxDepth) {
		if (depth > maxDepth) {
			return null;
		}
		if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
			return node;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node found = search(children.item(i), name, depth + 1, maxDepth);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Node findNode(String name, int maxDepth) {
		return findNode(document, name, maxDepth);
	}

	public Element findElement(Node start, String name, int maxDepth) {
		return (Element) findNode(start, name, maxDepth);
	}

	public Element findElement(String name, int maxDepth) {
		return findElement(document, name, maxDepth);
	}

	public Node getElement(String name, int maxDepth) {
		return findNode(name, maxDepth);
	}

	public Node getNode(String name, int maxDepth) {
		return findNode(name, maxDepth);
	}

	// ---------------------------------------------------------------- reading

	/**
	 * The text of the node, "" for none.
	 */
	public String textOf(Node node) {
		if (node == null) {
			return EMPTY;
		}
		String text = node.getTextContent();
		return text == null ? EMPTY : text;
	}

	public String getNodeText(Node node) {
		return textOf(node);
	}

	public String readNodeText(Node node) {
		return textOf(node);
	}

	/**
	 * The text of the first element of the name below the node, null if there is none.
	 */
	public String findText(Node start, String name) {
		Node node = findNode(start, name, Integer.MAX_VALUE);
		return node == null ? null : textOf(node);
	}

	/**
	 * Appends the text of every element of the name below the node; false if there is none.
	 */
	public boolean collectText(Node start, String name, StringBuffer sb) {
		if (start == null || !(start instanceof Element || start instanceof Document)) {
			return false;
		}
		NodeList list = start instanceof Document ? ((Document) start).getElementsByTagName(name)
				: ((Element) start).getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++) {
			sb.append(textOf(list.item(i)));
		}
		return list.getLength() > 0;
	}

	/**
	 * The text of the first element of the name in the document, the default if there is none.
	 */
	public String getValue(String name, String defaultValue) {
		String text = findText(document, name);
		return text == null ? defaultValue : text;
	}

	public String readValue(String name, String defaultValue) {
		return getValue(name, defaultValue);
	}

	public String getString(String name, String defaultValue) {
		return getValue(name, defaultValue);
	}

	public String getString(String name) {
		return getValue(name, EMPTY);
	}

	public String getString(String name, boolean trim) {
		String value = getValue(name, EMPTY);
		return trim ? value.trim() : value;
	}

	public String readString(String name) {
		return getValue(name, EMPTY);
	}

	public String readTagValue(String name) {
		return getValue(name, EMPTY);
	}

	public String lookupValue(String name) {
		return getValue(name, EMPTY);
	}

	public int readInt(String name, int defaultValue) {
		return (int) toLong(findText(document, name), defaultValue);
	}

	public long getLong(String name, int defaultValue) {
		return toLong(findText(document, name), defaultValue);
	}

	/**
	 * The text of the child element of the name, the default if there is none.
	 */
	public String getChildValue(Node node, String name, String defaultValue) {
		if (node == null) {
			return defaultValue;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				return textOf(child);
			}
		}
		return defaultValue;
	}

	public String getChildText(Node node, String name) {
		return getChildValue(node, name, EMPTY);
	}

	public String readValue(Node node, String name, String defaultValue) {
		return getChildValue(node, name, defaultValue);
	}

	public String readChildValue(Node node, String name) {
		return getChildValue(node, name, EMPTY);
	}

	public String readText(Node node, String name) {
		return getChildValue(node, name, EMPTY);
	}

	public String getText(Node node, String name, boolean trim) {
		String value = getChildValue(node, name, EMPTY);
		return trim ? value.trim() : value;
	}

	public int readNumber(Node node, String name, int defaultValue) {
		return (int) toLong(getChildValue(node, name, null), defaultValue);
	}

	public long getChildLong(Node node, String name, int defaultValue) {
		return toLong(getChildValue(node, name, null), defaultValue);
	}

	/**
	 * The decrypted text of the child element of the name ("" if there is none or it can't be read).
	 */
	public String getSecretValue(Node node, String name) {
		String stored = getChildValue(node, name, EMPTY);
		if (stored.length() == 0) {
			return EMPTY;
		}
		try {
			return FileCipher2.decryptText(stored);
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage());
			return EMPTY;
		}
	}

	/**
	 * The value that setAttribute (or putValue) stored under the node: its child element of the
	 * name, the default if there is none.
	 */
	public String getAttribute(Node node, String name, String defaultValue) {
		return getChildValue(node, name, defaultValue);
	}

	public String getAttribute(Node node, String name) {
		return getAttribute(node, name, EMPTY);
	}

	public String readNodeAttribute(Node node, String name) {
		return getAttribute(node, name, EMPTY);
	}

	public String getTextAttribute(Node node, String name) {
		return getAttribute(node, name, EMPTY);
	}

	public int getIntAttribute(Node node, String name, int defaultValue) {
		return (int) toLong(getAttribute(node, name, null), defaultValue);
	}

	public long getLongAttribute(Node node, String name, int defaultValue) {
		return toLong(getAttribute(node, name, null), defaultValue);
	}

	protected static long toLong(String text, long defaultValue) {
		if (text == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
