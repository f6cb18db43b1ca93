/*
 * Writes the bytes of a 50-character generated string to a temp file from TempFileManager. setUp
 * must run first: it sets a system property, initializes the manager and starts asynchronous
 * deletion of old files.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class CryptoRoundTripTest extends TestCase {

   public void testRoundTrip() {

      String expected = FileUtils2.generateString(50);

      FileUtils2.writeFile(TempFileManager.getInstance().createTempFileNamed((String)null), expected.getBytes());
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   @Override
   protected void setUp() throws Exception {
      super.setUp();
      System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
      TempFileManager.getInstance().initialize(StringDecoder.decode(""), -1);
      TempFileManager.getInstance().deleteOldFilesAsync(300000L);
   }
}
