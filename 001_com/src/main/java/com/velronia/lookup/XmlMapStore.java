/*
 * Writes a string map to an XML file as name/value entries under a SavedMap root and Data element,
 * and reads such a file back into a caller's map.
 */
package com.velronia.lookup;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 
 * <p>
 * Support for simple configuration (name, value) lists, loaded into and saved
 * from a Map&lt;String, String&gt;.
 */
public class XmlMapStore extends XmlConfigBase {

	private static final String ROOT_TAG = "SavedMap";
	private static final String DATA_TAG = "Data";

	public void load(File file, Map<String, String> map) {

		// A file that fails to load, or one without a Data element, leaves the caller's map
		// unchanged.
		if (!loadFile(file)) {
			return;
		}
		Node node = findElement(document, DATA_TAG, 2);
		if (node == null) {
			return;
		}
		List<SettingEntry> entries = readEntries(node);
		for (SettingEntry entry : entries) {
			// Entries add to what the map already holds; a repeated name keeps the last value put.
			map.put(entry.getName(), entry.getValue());
		}

	}

	public boolean save(File dbConfigFile, Map<String, String> map) {
		// A fresh document replaces any loaded one.
		document = createDocument();
		Element mapTag = document.createElement(ROOT_TAG);
		Element dataTag = document.createElement(DATA_TAG);
		mapTag.appendChild(dataTag);

		Iterator<String> i = map.keySet().iterator();
		List<SettingEntry> entries = new ArrayList<SettingEntry>();
		while (i.hasNext()) {
			String key = i.next();
			String value = map.get(key);
			// Every entry is written with its flag false.
			entries.add(new SettingEntry(key, value, false));
		}

		Element entriesElm = buildEntries(dataTag, entries);
		dataTag.appendChild(entriesElm);

		document.appendChild(mapTag);

		return saveFile(dbConfigFile);
	}

}
