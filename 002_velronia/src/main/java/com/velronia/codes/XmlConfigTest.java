/*
 * Tests PropertiesReader lookups. A reader built from one resource must return a known value, and
 * a second resource must fail to load. One settings file, read twice under two settings of a
 * system property, must load the first time and not the second.
 */
package com.velronia.codes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class XmlConfigTest extends TestCase {

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  public void testLookup() {
    PropertiesReader reader = PropertiesReader.fromResource(StringDecoder.decode(""));
    String name = reader.getValue(StringDecoder.decode(""));
    assertEquals(StringDecoder.decode(""), name);

    PropertiesReader missing = PropertiesReader.fromResource(StringDecoder.decode(""));
    assertFalse(missing.isLoaded());
  }

  public void testReadFromFile() {
    File dir = new File(StringDecoder.decode(""));
    File settings = new File(dir, StringDecoder.decode(""));

    try {
      // The property is set before each reader is built, so the test expects parsing to honour its
      // value at load time.
      System.setProperty(StringDecoder.decode(""), "");
      FileInputStream stream = new FileInputStream(settings);
      PropertiesReader reader = new PropertiesReader(stream);
      String value = reader.lookupValue("");
      assertEquals(StringDecoder.decode(""), value);

      System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
      stream = new FileInputStream(settings);
      PropertiesReader second = new PropertiesReader(stream);
      assertFalse(second.isLoaded());
    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
      // A missing settings file fails the test with the exception message instead of ending it
      // with an error.
      fail(ex.getMessage() + StringDecoder.decode(""));
    }
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }
}
