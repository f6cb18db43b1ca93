/*
 * Loads an XML file at construction, throwing ConfigException if it cannot be loaded. getIntegers
 * turns an attribute of each element under the root into an Integer.
 */
package com.velronia.wefmanager.core;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils;
import com.velronia.lookup.XmlConfigBase;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class IntegerListConfig extends XmlConfigBase {

	public IntegerListConfig(String filePath) throws ConfigException {
		if (!load(FileUtils.resolve(filePath))) {
			throw new ConfigException(StringDecoder.decode(""));
		}
	}

	public List<Integer> getIntegers() {
		List<Integer> list = new ArrayList();

		// Requires the root element to be the document's first child.
		Node root = this.document.getFirstChild();
		NodeList list2 = root.getChildNodes();
		for (int i = 0; i < list2.getLength(); i++) {
			Node node = list2.item(i);
			// If this node is not an element
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String text = ((Element) node).getAttribute(StringDecoder.decode("")).trim();
			String tag = ((Element) node).getAttribute(StringDecoder.decode(""));

			// Just ignore empty setting. It is okay to have blank entries
			if (text.trim().length() == 0) {
				continue;
			}

			if (tag.equals(StringDecoder.decode(""))) {
				// new Integer throws NumberFormatException on non-numeric text: "12" gives 12,
				// while "1a" throws and ends the whole call.
				list.add(new Integer(text));
			} else {
				list.add(new Integer("" + text));
			}
		}

		return list;
	}

}
