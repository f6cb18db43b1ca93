package com.velronia.lookup;

import com.velronia.codes.AbstractSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The XML settings base under the names the first folder's settings classes call; the work is
 * done by AbstractSettings.
 */
public class XmlConfigBase extends AbstractSettings {

	private static final String EMPTY = "";
	private static final String ENTRY_TAG = "Entry";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String VALUE_ATTRIBUTE = "value";
	private static final String FLAG_ATTRIBUTE = "flag";

	public boolean loadFile(String path) {
		return load(path);
	}

	public boolean parseFile(String path) {
		return load(path);
	}

	public boolean parseFile(File file) {
		return load(file);
	}

	public boolean checkFile(File file) {
		return load(file);
	}

	public boolean verify(File file) {
		return load(file);
	}

	public boolean writeTo(File file) {
		return save(file);
	}

	public boolean writeFile(File file) {
		return save(file);
	}

	public boolean saveFile(File file) {
		return save(file);
	}

	public boolean saveTo(String path) {
		return save(path);
	}

	public boolean setPath(String path) {
		return save(path);
	}

	public Node getNodeAt(String name, int maxDepth) {
		return findNode(name, maxDepth);
	}

	public String getValue(String name) {
		return getValue(name, EMPTY);
	}

	public String readValue(String name) {
		return getValue(name, EMPTY);
	}

	public String selectValue(String name) {
		return getValue(name, EMPTY);
	}

	public String getText(String name) {
		return getValue(name, EMPTY);
	}

	public String getValueOrDefault(String name, String defaultValue) {
		return getValue(name, defaultValue);
	}

	public int getIntValue(String name, int defaultValue) {
		return readInt(name, defaultValue);
	}

	public String getValue(Node node, String name) {
		return getChildValue(node, name, EMPTY);
	}

	public String getChildText(Node node, String name, String defaultValue) {
		return getChildValue(node, name, defaultValue);
	}

	public String readString(Node node, String name) {
		return getChildValue(node, name, EMPTY);
	}

	public String readString(Node node, String name, String defaultValue) {
		return getChildValue(node, name, defaultValue);
	}

	public int readInt(Node node, String name, int defaultValue) {
		return readNumber(node, name, defaultValue);
	}

	public long readLong(Node node, String name, int defaultValue) {
		return getChildLong(node, name, defaultValue);
	}

	public long getLongValue(Node node, String name, int defaultValue) {
		return getChildLong(node, name, defaultValue);
	}

	public String readSecret(Node node, String name) {
		return getSecretValue(node, name);
	}

	public String getSecretText(Node node, String name) {
		return getSecretValue(node, name);
	}

	public Element addTextElement(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element addValue(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element addChildText(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element writeString(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element setValue(Element parent, String name, String value) {
		return addChild(parent, name, value);
	}

	public Element appendValue(Element parent, String name, String value, int level) {
		return addSetting(parent, name, value, level);
	}

	public Element addSecretElement(Element parent, String name, String value) {
		return addSecretValue(parent, name, value);
	}

	public Element writeSecret(Element parent, String name, String value) {
		return addSecretValue(parent, name, value);
	}

	/**
	 * The decrypted value of the child element of the name, as LicenseWriter.setSecretValue
	 * wrote it.
	 */
	public String readValue(Node node, String name) {
		return getSecretValue(node, name);
	}

	/**
	 * An element holding one entry element per setting.
	 */
	public Element buildEntries(Element parent, List<SettingEntry> entries) {
		Element container = document.createElement(parent.getTagName() + ENTRY_TAG + "s");
		for (SettingEntry entry : entries) {
			Element e = document.createElement(ENTRY_TAG);
			e.setAttribute(NAME_ATTRIBUTE, entry.getName() == null ? EMPTY : entry.getName());
			e.setAttribute(VALUE_ATTRIBUTE, entry.getValue() == null ? EMPTY : entry.getValue());
			e.setAttribute(FLAG_ATTRIBUTE, String.valueOf(entry.isFlag()));
			container.appendChild(e);
		}
		return container;
	}

	/**
	 * The settings that buildEntries wrote under the node.
	 */
	public List<SettingEntry> readEntries(Node node) {
		List<SettingEntry> entries = new ArrayList<SettingEntry>();
		if (!(node instanceof Element)) {
			return entries;
		}
		NodeList list = ((Element) node).getElementsByTagName(ENTRY_TAG);
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			entries.add(new SettingEntry(e.getAttribute(NAME_ATTRIBUTE), e.getAttribute(VALUE_ATTRIBUTE),
					Boolean.parseBoolean(e.getAttribute(FLAG_ATTRIBUTE))));
		}
		return entries;
	}
}
