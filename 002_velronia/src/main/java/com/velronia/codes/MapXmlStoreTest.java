/*
 * Round-trip test: it saves a three-entry map to a file, loads it with a separate store instance,
 * and checks the size and one key.
 */
package com.velronia.codes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class MapXmlStoreTest extends TestCase {

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  public void testRoundTrip() {
    Map<String, String> data = new HashMap<String, String>();
    data.put(StringDecoder.decode(""), "");
    data.put(StringDecoder.decode(""), StringDecoder.decode(""));
    data.put(StringDecoder.decode(""), StringDecoder.decode(""));

    File file = new File(StringDecoder.decode(""), StringDecoder.decode(""));
    // Deleting the file first means the exists check proves that this save created it, not an
    // earlier run.
    file.delete();

    MapXmlStore store = new MapXmlStore();
    store.save(file, data);
    assertTrue(file.exists());

    Map<String, String> loaded = new HashMap<String, String>();
    MapXmlStore reader = new MapXmlStore();
    reader.load(file, loaded);
    // Three entries survive only if the three decoded keys are distinct, since the HashMap keeps
    // one value per key.
    assertEquals(3, loaded.size());
    assertTrue(loaded.containsKey(StringDecoder.decode("")));
  }
}
