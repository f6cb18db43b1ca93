package com.velronia.lookup;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XmlSettings reads values, child texts and child attributes out of an XML
 * settings document.
 * 
 */
public class XmlSettings extends XmlConfigBase {

	public static final String EMPTY = "";

    public XmlSettings(InputStream in) {
        super();
        load(in);
    }

    /**
     * 
     * @param xpathQuery
     * @param key
     * @return Collects the XML text of texts in the child nodes
     */
    public List<String> getChildTexts(String xpathQuery, String key) {
        List<String> result = new ArrayList<String>();

        Node node = getNodeAt(xpathQuery, 100);
        if (node == null) {
            return result;
        }

        NodeList l2 = node.getChildNodes();
        for (int i = 0; i < l2.getLength(); i++) {
            Node n2 = l2.item(i);
            if (n2.getNodeType() == Node.ELEMENT_NODE) {
                String value = n2.getTextContent();
                result.add(value);
            }
        }

        return result;
    }

    /**
     * @return true if a document was loaded
     */
    public boolean isLoaded() {
        if (document != null) {
            return true;
        }
        return false;
    }


	/**
	 * 
	 * @param xpathQuery
	 *            not quite XPath Query, it is similar to it
	 * @param key
	 *            the name of the attribute that holds each child's key
	 * @return Maps the attribute of every child element to its text. The path
	 *         is defined by the query
	 */
	public Map<String, String> getChildAttributes(String xpathQuery, String key) {
		Map<String, String> result = new Hashtable<String, String>();

		Node node = getNodeAt(xpathQuery, 100);
		if (node == null) {
			return result;
		}

		NodeList l2 = node.getChildNodes();
		for (int i = 0; i < l2.getLength(); i++) {
			Node n2 = l2.item(i);
			if (n2.getNodeType() == Node.ELEMENT_NODE) {
				Element elm = (Element) n2;
				String value = n2.getTextContent();
				result.put(elm.getAttribute(key), value);
			}
		}

		return result;
	}

	public String getValue(String name) {
		if (document == null) {
			return EMPTY;
		}
		return selectValue(name);
	}

	/**
	 * Builds settings out of an XML fragment.
	 * 
	 * @param fragment
	 * @return
	 */
	public static XmlSettings fromFragment(String fragment) {
		return new XmlSettings(unnamed.L.m("") + fragment + unnamed.L.m(""));
	}

	/**
	 * Loads from the configFile in parameter.
	 * 
	 * @param configFile
	 *            Name of the configFile to load the stuff
	 * @throws IOException
	 */
	public XmlSettings(File configFile) throws IOException {
		super();
		InputStream in = new FileInputStream(configFile);
		load(in);
		in.close();
	}

	/**
	 * Loads the settings from the given text.
	 * 
	 * @param configFile
	 *            the text to load
	 * @param configCharset
	 *            character set used when turning the text into a stream
	 */
	public XmlSettings(String configFile, String configCharset) {
		super();

		if (configFile == null)
			return;

		if (configFile.trim().isEmpty() || !configFile.trim().startsWith(unnamed.L.m(""))) {
			// Nothing to load
			return;
		}

		if (!load(FileUtils2.toStream(configFile, configCharset))) {
			Logger2.write(40000, this,
					unnamed.L.m("") + configFile);
		}
	}

	/**
	 * Loads the settings from the given text.
	 * 
	 * @param configFile
	 *            the text to load
	 */
	public XmlSettings(String configFile) {
		this(configFile, false);
	}

	/**
	 * Loads the settings from the given text.
	 * 
	 * @param configFile
	 *            the text to load
	 * @param fromFile
	 *            whether the value is treated as a path
	 */
	public XmlSettings(String configFile, boolean fromFile) {
		super();

		if (configFile == null || configFile.trim().length() == 0)
			return;

		configFile = configFile.trim();

		if (fromFile) {
			if (configFile.startsWith(unnamed.L.m(""))) {
				configFile = FileUtils2.resolvePath(configFile, false, false);
			}
			if (!configFile.startsWith(unnamed.L.m(""))) {
				Logger2.write(40000, this,
						unnamed.L.m(""));
				return;
			}
		}

		if (!load(FileUtils2.toStream(configFile))) {
			Logger2.write(40000, this,
					unnamed.L.m("") + configFile);
		}

	}

	/**
	 * Reads the value of the key below the first node of the document.
	 * 
	 * @param key
	 *            name of the key. It is taken to be case sensitive key name
	 * @return Value of the key or null if nothing was loaded
	 */
	public String findValue(String key) {

		if (document == null) {
			return null;
		}
		return readValue(document.getFirstChild(), key);

	}

	/**
	 * Looks for nodes at given XPath expression, and collects text out of named
	 * child nodes
	 * 
	 * @param xpathQuery
	 * @return
	 */
	public String getTextAt(String xpathQuery, String childPathQuery) {
		Node node = getNodeAt(xpathQuery, 10);
		StringBuffer sb = new StringBuffer();
		if (collectText(node, childPathQuery, sb)) {
			return sb.toString();
		}

		return null;

	}

	/**
	 * Returns the loaded document as XML text.
	 */
	public String getText() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		save(out);
		return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
	}

	public String getText(Node node) {
		return textOf(node);
	}

}
