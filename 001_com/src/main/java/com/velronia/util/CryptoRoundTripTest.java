package com.velronia.util;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class CryptoRoundTripTest extends TestCase {

   public void testRoundTrip() {

      String expected = FileUtils2.generateString(50);

      FileUtils2.process(CryptoService.getInstance().getAlgorithm((String)null), expected.getBytes());
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   @Override
   protected void setUp() throws Exception {
      super.setUp();
      System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));
      CryptoService.getInstance().configure(StringDecoder.decode(""), -1);
      CryptoService.getInstance().scheduleCleanup(300000L);
   }
}
