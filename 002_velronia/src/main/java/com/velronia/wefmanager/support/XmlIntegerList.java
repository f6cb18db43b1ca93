/*
 * Parses an XML string in the constructor, which throws if loading fails, then turns a fixed
 * attribute of each child element of the document's first node into an Integer.
 */
package com.velronia.wefmanager.support;

import com.velronia.util.FileUtils2;
import com.velronia.codes.AbstractSettings;
import com.velronia.core.exceptions.CheckedWrapperException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class XmlIntegerList extends AbstractSettings {

	public List<Integer> getIntegerValues () {
		List<Integer> list = new ArrayList<Integer>();
		Node root = document.getFirstChild();
		NodeList values = root.getChildNodes();
		for (int i = 0; i < values.getLength(); i++) {
			Node node = values.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String value = ((Element)(node)).getAttribute(StringDecoder.decode("")).trim();
				String type = ((Element)(node)).getAttribute(StringDecoder.decode(""));
				// getAttribute returns an empty string for a missing attribute, so such elements
				// are skipped like blank ones.
				if (value.trim().length() != 0) {
					// Both branches parse the trimmed text; non-numeric text such as "12a" throws
					// NumberFormatException to the caller.
					if (type.equals(StringDecoder.decode(""))) {
						list.add (new Integer (value));
					} else {
						list.add (new Integer ("" + value));
					}
				}
			}
		}

		return list;
	}

	public XmlIntegerList (String content) throws CheckedWrapperException {
		// No instance exists after a failed load.
		if (! load(FileUtils2.toInputStream(content))) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}
	}

}
