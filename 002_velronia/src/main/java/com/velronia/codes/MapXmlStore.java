/*
 * Writes a string map into an XML document under a Data container and reads such a file back into
 * a caller's map, through helpers inherited from AbstractSettings. Each save builds a fresh
 * document in the inherited document field, wraps every map entry in a MapEntry and returns
 * whether writing succeeded.
 */
package com.velronia.codes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Saves and loads simple string-to-string lookup maps from XML files.
 */
public class MapXmlStore extends AbstractSettings {

  private static final String ROOT_TAG = "SavedMap";
  private static final String DATA_TAG = "Data";

  public boolean save(File output, Map<String, String> data) {
    document = createDocument();
    Element root = document.createElement(ROOT_TAG);
    Element container = document.createElement(DATA_TAG);
    root.appendChild(container);

    Collection<String> names = data.keySet();
    List<MapEntry> entries = new ArrayList<MapEntry>();
    for (String name : names) {
      String value = data.get(name);
      // The flag is always false here, and load copies back only key and value.
      entries.add(new MapEntry(name, value, false));
    }

    container.appendChild(appendEntries(container, entries));
    document.appendChild(root);
    return writeDocument(output);
  }

  public void load(File input, Map<String, String> target) {
    // A failed read or a missing Data node leaves target untouched. Loaded entries are added with
    // put, so existing keys are overwritten and unrelated keys are kept.
    if (!readDocument(input)) return;
    Node container = findNode(document, DATA_TAG, 2);
    if (container == null) return;

    List<MapEntry> entries = parseEntries(container);
    for (MapEntry entry : entries) {
      target.put(entry.getKey(), entry.getValue());
    }
  }
}
