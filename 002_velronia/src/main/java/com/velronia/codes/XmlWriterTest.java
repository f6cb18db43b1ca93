/*
 * Writes a two-entry map with PropertiesWriter and turns the tree into XML text. It then reparses
 * that text through the String constructor of PropertiesReader and checks that both entries come
 * back.
 */
package com.velronia.codes;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class XmlWriterTest extends TestCase {

  public void testWriteAndRead() {
    PropertiesWriter writer =
      new PropertiesWriter(StringDecoder.decode(""));

    Hashtable<String, String> values = new Hashtable<String, String>();
    values.put(StringDecoder.decode(""), StringDecoder.decode(""));
    values.put(StringDecoder.decode(""), StringDecoder.decode(""));
    // addMapElements stores each key in an attribute named after the entry tag, so readMap below
    // must use that same tag as its attribute name.
    writer.addMapElements(StringDecoder.decode(""), StringDecoder.decode(""), values);

    try {
      String xml = writer.toXmlString();
      assertNotNull(xml);

      // The XML text itself, not a path, is passed here, and the test expects the one-argument
      // constructor to parse it.
      PropertiesReader reader = new PropertiesReader(xml);
      assertTrue(reader.isLoaded());
      Map<String, String> map = reader.readMap(StringDecoder.decode(""), StringDecoder.decode(""));
      assertEquals(2, map.size());
      assertEquals(
        StringDecoder.decode(""),
        (String) map.get(StringDecoder.decode("")));
      assertEquals(
        StringDecoder.decode(""),
        (String) map.get(StringDecoder.decode("")));
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }
}
