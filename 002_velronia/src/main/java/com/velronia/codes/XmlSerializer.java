/*
 * Prints a DOM node tree as markup to a PrintWriter, recursing from a document or element down
 * through its children. Element attributes are written in ascending name order, and text and
 * attribute values pass through escapeText. When the escaping flag is set, entity references are
 * expanded into their children, CDATA and comments become escaped plain text, line breaks become
 * numeric references, and no prolog line is written. The encoding named in the prolog comes from a
 * static field shared by every instance.
 */
package com.velronia.codes;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class XmlSerializer {

  /**
   * Destination for all output; writeNode flushes it after each node.
   */
  protected PrintWriter writer;
  protected boolean escaping;

  /**
   * Shared by all instances and set through setEncoding; getEncoding turns a null here into the
   * empty string.
   */
  private static String encoding = "";

  /**
   * Printed only by printUsage; no other method reads it.
   */
  private static String[] encodedStrings = {
    StringDecoder.decode(""),
    "", "",
    "",
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    StringDecoder.decode(""),
    ""
  };

  /**
   * Escaping starts off, so this writer keeps comments, CDATA and entity references as markup.
   */
  public XmlSerializer(PrintWriter writer) {
    this.writer = writer;
    this.escaping = false;
  }

  /**
   * Builds the result one character at a time, and null input yields an empty result because its
   * length is taken as 0. Angle brackets, ampersands and both quote kinds are replaced by decoded
   * entity strings.
   */
  protected String escapeText(String str) {
    StringBuffer builder = new StringBuffer();
    int length = (str != null) ? str.length() : 0;
    for (int i = 0; i < length; i++) {
      char c = str.charAt(i);
      switch (c) {
        case '<':
          {
            builder.append(StringDecoder.decode(""));
            break;
          }
        case '>':
          {
            builder.append(StringDecoder.decode(""));
            break;
          }
        case '&':
          {
            builder.append(StringDecoder.decode(""));
            break;
          }
        case '"':
          {
            builder.append(StringDecoder.decode(""));
            break;
          }
        case '\'':
          {
            builder.append(StringDecoder.decode(""));
            break;
          }
        // When escaping, a line feed or carriage return becomes the decoded prefix, its decimal
        // code (10 or 13) and a semicolon. Otherwise control falls through into default, which
        // copies the character unchanged.
        case '\n':
        case '\r':
          {
            if (escaping) {
              builder.append(StringDecoder.decode(""));
              builder.append(Integer.toString(c));
              builder.append(';');
              break;
            }
          }
        default:
          {
            builder.append(c);
          }
      }
    }

    return builder.toString();
  }

  /**
   * Null is ignored. Node types without a case here, such as document types, print nothing.
   */
  public void writeNode(Node node) {
    if (node == null) return;

    short type = node.getNodeType();
    switch (type) {
      case Node.ELEMENT_NODE:
        {
          writer.print('<');
          writer.print(node.getNodeName());

          // Sorting makes the output independent of the DOM's attribute order.
          Attr[] attributes = sortedAttributes(node.getAttributes());
          for (int i = 0; i < attributes.length; i++) {
            Attr attribute = attributes[i];
            writer.print(' ');
            writer.print(attribute.getNodeName());
            writer.print(StringDecoder.decode(""));
            writer.print(
              escapeText(attribute.getNodeValue()));
            writer.print('"');
          }

          writer.print('>');
          NodeList children = node.getChildNodes();
          if (children != null) {
            int children_length = children.getLength();
            for (int i = 0; i < children_length; i++) {
              writeNode(children.item(i));
            }
          }

          break;
        }
      case Node.ENTITY_REFERENCE_NODE:
        {
          // Expanding the children writes the entity's replacement content; otherwise the
          // reference is printed as &name; for a later parser to resolve.
          if (escaping) {
            NodeList children = node.getChildNodes();
            if (children != null) {
              int len = children.getLength();
              for (int i = 0; i < len; i++) {
                writeNode(children.item(i));
              }
            }
          } else {
            writer.print('&');
            writer.print(node.getNodeName());
            writer.print(';');
          }

          break;
        }
      case Node.CDATA_SECTION_NODE:
        {
          if (escaping) {
            writer.print(escapeText(node.getNodeValue()));
          } else {
            writer.print("");
            writer.print(node.getNodeValue());
            writer.print("");
          }

          break;
        }
      case Node.TEXT_NODE:
        {
          writer.print(escapeText(node.getNodeValue()));
          break;
        }
      case Node.PROCESSING_INSTRUCTION_NODE:
        {
          writer.print(StringDecoder.decode(""));
          writer.print(node.getNodeName());
          String text = node.getNodeValue();
          if (text != null && text.length() > 0) {
            writer.print(' ');
            writer.print(text);
          }
          writer.println(StringDecoder.decode(""));
          break;
        }
      case Node.COMMENT_NODE:
        {
          if (escaping) {
            writer.print(escapeText(node.getNodeValue()));
          } else {
            writer.print(StringDecoder.decode(""));
            writer.print(node.getNodeValue());
            writer.print(StringDecoder.decode(""));
          }

          break;
        }
      case Node.DOCUMENT_NODE:
        {
          // The prolog names the encoding from getEncoding, mapped through
          // TranslationTable.lookupName except for the two special-cased values.
          if (!escaping) {
            String enc = getEncoding();
            if (enc.equalsIgnoreCase(StringDecoder.decode(""))) {
              enc = "";
            } else if (enc.equalsIgnoreCase("")) {
              enc = "";
            } else {
              enc = TranslationTable.lookupName(enc);
            }

            String s = new StringBuilder(StringDecoder.decode(""))
              .append(enc)
              .append(StringDecoder.decode(""))
              .toString();
            writer.println(s);
          }
          NodeList children = node.getChildNodes();
          for (int i = 0; i < children.getLength(); i++) {
            writeNode(children.item(i));
          }
          writer.flush();
          break;
        }
    }

    // The closing tag is printed here, after the switch, so it follows all of the element's
    // recursively written children.
    if (type == Node.ELEMENT_NODE) {
      writer.print(StringDecoder.decode(""));
      writer.print(node.getNodeName());
      writer.print('>');
    }
    writer.flush();
  }

  /**
   * Lists encodedStrings on standard error, each followed by a separator. A line break follows
   * index 0 and every seventh index after it (0, 7, 14, ...), so the first line holds one entry
   * and each later line seven.
   */
  public static void printUsage() {
    System.err.println(StringDecoder.decode(""));
    System.err.print(StringDecoder.decode(""));

    for (int i = 0; i < encodedStrings.length; i++) {
      System.err.print(
        new StringBuilder(String.valueOf(encodedStrings[i]))
          .append(StringDecoder.decode(""))
          .toString());
      if (i % 7 == 0) {
        System.err.println();
        System.err.print(StringDecoder.decode(""));
      }
    }
  }

  public static String getEncoding() {
    if (encoding == null) {
      return "";
    }
    return encoding;
  }

  /**
   * Two special values reset the encoding directly. Any other code is translated by
   * TranslationTable.lookupCode, and a null result is stored as the empty string. A null code
   * throws NullPointerException at the first comparison.
   */
  public static synchronized void setEncoding(String code) {
    if (code.equalsIgnoreCase(StringDecoder.decode(""))) {
      encoding = "";
      return;
    }
    if (code.equalsIgnoreCase("")) {
      encoding = "";
      return;
    }
    encoding = TranslationTable.lookupCode(code);
    if (encoding == null) {
      encoding = "";
    }
  }

  /**
   * Copies the attributes into an array and sorts it by selection sort: each pass finds the
   * smallest remaining name by String.compareTo and swaps it into place. For names b, a, c the
   * first pass swaps indexes 0 and 1, giving a, b, c. The comparison is by UTF-16 code, so Z sorts
   * before a, and a null map yields an empty array.
   */
  protected Attr[] sortedAttributes(NamedNodeMap attributes) {
    int len = (attributes != null) ? attributes.getLength() : 0;
    Attr[] array = new Attr[len];

    int i;
    for (i = 0; i < len; i++) {
      Attr attr = (Attr) attributes.item(i);
      array[i] = attr;
    }

    for (i = 0; i < len - 1; i++) {
      String name = array[i].getNodeName();
      int index = i;
      for (int j = i + 1; j < len; j++) {
        String curName = array[j].getNodeName();
        if (curName.compareTo(name) < 0) {
          name = curName;
          index = j;
        }
      }

      if (index != i) {
        Attr temp = array[i];
        array[i] = array[index];
        array[index] = temp;
      }
    }

    return array;
  }

  public XmlSerializer(boolean escaping)
    throws UnsupportedEncodingException {
    this(getEncoding(), escaping);
  }

  /**
   * Output goes to System.out through the named charset, and OutputStreamWriter throws
   * UnsupportedEncodingException for an unknown name. The boolean-only constructor passes the
   * shared static encoding here.
   */
  public XmlSerializer(String encoding, boolean escaping)
    throws UnsupportedEncodingException {
    OutputStreamWriter outWriter =
      new OutputStreamWriter(System.out, encoding);
    writer = new PrintWriter(outWriter);
    this.escaping = escaping;
  }
}
