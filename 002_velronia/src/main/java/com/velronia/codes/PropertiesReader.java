/*
 * Loads an XML settings document from a path, raw text, a stream or a file, then reads single
 * values, lists and keyed maps out of it. A constructor that cannot load either logs at level
 * 40000 or returns silently, leaving the inherited document null. When nothing is loaded, getValue
 * answers EMPTY and getFromRoot answers null. isLoaded reports whether a document is present.
 */
package com.velronia.codes;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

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

import unnamed.StringDecoder;

public class PropertiesReader extends AbstractSettings {

  public static final String EMPTY = "";

  public PropertiesReader(String path, String encoding) {
    if (path == null) return;

    // Only a trimmed, non-empty path beginning with the decoded prefix is opened, using the given
    // character encoding. Any other path leaves the reader unloaded without a log entry.
    if (!path.trim().isEmpty() && path.trim().startsWith(StringDecoder.decode(""))) {
      InputStream stream = FileUtils2.openEncodedStream(path, encoding);
      if (!parse(stream)) {
        PerfLog.logAt(
          40000,
          this,
          StringDecoder.decode("")
            + path);
      }
    }
  }

  public PropertiesReader(String path) {
    this(path, false);
  }

  /**
   * The value is trimmed first, so a string of only spaces loads nothing. With treatAsFile, a
   * value carrying the first decoded prefix is replaced by that file's text, and the result must
   * then start with the second prefix, or loading stops with a log entry. Without treatAsFile the
   * string goes to openStream unchanged; XmlWriterTest passes generated XML text this way and
   * expects it to load.
   */
  public PropertiesReader(String value, boolean treatAsFile) {
    if (value == null) return;
    value = value.trim();
    if (value.isEmpty()) return;

    if (treatAsFile) {
      if (value.startsWith(StringDecoder.decode("")))
        value = FileUtils2.loadText(value, false, false);

      if (!value.startsWith(StringDecoder.decode(""))) {
        PerfLog.logAt(
          40000,
          this,
          StringDecoder.decode(""));
        return;
      }
    }

    InputStream stream = FileUtils2.openStream(value);
    if (!parse(stream)) {
      PerfLog.logAt(
        40000,
        this,
        StringDecoder.decode("")
          + value);
    }
  }

  public PropertiesReader(InputStream input) {
    parse(input);
  }

  /**
   * A missing file raises FileNotFoundException, an IOException, before anything is parsed.
   */
  public PropertiesReader(File file) throws IOException {
    InputStream input = new FileInputStream(file);
    parse(input);
    input.close();
  }

  /**
   * Wraps the resource name between a decoded prefix and suffix and loads it through the
   * one-argument constructor, so treatAsFile is false.
   */
  public static PropertiesReader fromResource(String resourceName) {
    return new PropertiesReader(
      new StringBuilder(StringDecoder.decode(""))
        .append(resourceName)
        .append(StringDecoder.decode(""))
        .toString());
  }

  /**
   * Collects the text content of each direct element child of the element found for tagName, in
   * document order. Whitespace text and comment children are skipped by the ELEMENT_NODE check.
   */
  public List<String> readList(String tagName, String childName) {
    List<String> result = new ArrayList<String>();
    Node container = findElement(tagName, 100);
    if (container == null) return result;

    NodeList children = container.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node item = children.item(i);
      if (item.getNodeType() == Node.ELEMENT_NODE) {
        String value = item.getTextContent();
        result.add(value);
      }
    }

    return result;
  }

  /**
   * Keys come from each child element's attribute named itemTag, which matches what addMapElements
   * writes when itemTag equals its entry tag. Under DOM rules a missing attribute yields the empty
   * string as key. A repeated name keeps the last value: two children named a with texts 1 and 2
   * give a=2.
   */
  public Map<String, String> readMap(String containerTag, String itemTag) {
    Map<String, String> result = new Hashtable<String, String>();
    Node container = findElement(containerTag, 100);
    if (container == null) return result;

    NodeList children = container.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node item = children.item(i);
      if (item.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element) item;
        String value = item.getTextContent();
        String name = element.getAttribute(itemTag);
        result.put(name, value);
      }
    }

    return result;
  }

  /**
   * Returns EMPTY rather than null when nothing is loaded, unlike getFromRoot.
   */
  public String getValue(String name) {
    if (document == null) return EMPTY;
    return lookupValue(name);
  }

  public String getFromRoot(String name) {
    if (document == null) return null;
    // The document's first child is used as the search root.
    Node root = document.getFirstChild();
    return findText(root, name);
  }

  public String getNestedText(String path, String name) {
    Node startNode = findElement(path, 10);
    StringBuffer builder = new StringBuffer();
    // The buffer is returned only when collectText reports success; otherwise the result is null.
    if (collectText(startNode, name, builder)) {
      return builder.toString();
    }
    return null;
  }

  public String nodeText(Node node) {
    return textOf(node);
  }

  /** The loaded document as XML text; empty when nothing is loaded. */
  public String toText() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    if (!save(out)) return EMPTY;
    // The bytes are always decoded as UTF-8.
    return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
  }

  public boolean isLoaded() {
    if (document != null) return true;
    return false;
  }
}
