/*
 * Builds an XML document element by element: every add method creates nodes in the shared document
 * and appends them under current, the element made by the constructor. The first constructor
 * starts a new document whose root is current. The second hangs current beneath a parent in an
 * existing document, so several writers can fill nested parts of one tree. toXmlString serializes
 * the finished tree through a temporary file.
 */
package com.velronia.codes;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import unnamed.StringDecoder;

/**
 * Builds XML property trees from Java values and maps.
 */
public class PropertiesWriter extends AbstractSettings {

  /**
   * Parent of every appended node; set once by a constructor and not changed afterward.
   */
  private Element current;

  public PropertiesWriter(String rootName) {
    this.document = createDocument();
    this.current = document.createElement(rootName);
    document.appendChild(current);
  }

  public PropertiesWriter(Document document, Node parent, String name) {
    this.document = document;
    this.current = document.createElement(name);
    parent.appendChild(current);
  }

  public Node addTextElement(String name, String value) {
    // A null value becomes an empty text node, so the element is still written.
    if (value == null) value = "";
    Element child = document.createElement(name);
    Text text = document.createTextNode(value);
    child.appendChild(text);
    current.appendChild(child);
    return child;
  }

  public Node addCDataOrEmpty(String name, String value) {
    if (value == null) value = "";
    return addCDataChild(current, name, value);
  }

  public Node addBooleanElement(String name, boolean value) {
    // Booleans become true or false as text; addLong writes decimal, so -42 becomes -42.
    return addTextElement(name, value + "");
  }

  public Node addLong(String name, long value) {
    return addTextElement(name, value + "");
  }

  /**
   * Each entry becomes an entryNode element whose attribute of the same name holds the key and
   * whose text holds the value. For example, containerNode Items, entryNode Item and the map {a=1}
   * give <Items><Item Item="a">1</Item></Items>. Entry order follows the map's key iteration, and
   * readMap reads the entries back when given entryNode as its attribute name.
   */
  public void addMapElements(
    String containerNode,
    String entryNode,
    Map<String, String> map) {

    Element container = document.createElement(containerNode);
    Iterator<String> names = map.keySet().iterator();
    while (names.hasNext()) {
      String name = names.next();
      String value = map.get(name);
      Element child = document.createElement(entryNode);
      Text text = document.createTextNode(value);
      child.setAttribute(entryNode, name);
      child.appendChild(text);
      container.appendChild(child);
    }

    current.appendChild(container);
  }

  public void addListElements(
    String containerNode,
    String entryNode,
    List<String> values) {

    // Same shape without attributes: one element per value, in list order, whose texts readList
    // returns.
    Element container = document.createElement(containerNode);
    Iterator<String> iterator = values.iterator();
    while (iterator.hasNext()) {
      String value = iterator.next();
      Node child = document.createElement(entryNode);
      Text text = document.createTextNode(value);
      child.appendChild(text);
      container.appendChild(child);
    }

    current.appendChild(container);
  }

  public Node addCDataElement(String name, String value) {
    if (value == null) value = "";
    Element parent = document.createElement(name);
    // A CDATA section keeps markup characters literal instead of escaping them.
    CDATASection cdata = document.createCDATASection(value);
    parent.appendChild(cdata);
    current.appendChild(parent);
    return parent;
  }

  public void appendNode(Node child) {
    // DOM requires child to belong to this writer's document; otherwise appendChild throws a
    // DOMException.
    current.appendChild(child);
  }

  public String toXmlString() throws IOException {
    // The temporary file exists only while the XML is written and read back, and is deleted
    // afterward.
    File temp = File.createTempFile(StringDecoder.decode(""), null);
    writeDocument(temp);
    String xml = FileUtils2.readText(temp);
    temp.delete();
    return xml;
  }
}
