/*
 * Asserts that a new BrowserLauncher's tryLaunchFromEnv returns true for a decoded argument; setUp
 * and tearDown only call TestCase.
 */
package com.velronia.util;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class FilterCheckTest extends TestCase {

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   public void testFilterAccepts() {

         BrowserLauncher b = new BrowserLauncher();
      boolean ok = b.tryLaunchFromEnv(StringDecoder.decode(""));
         assertTrue(ok);
   }

   @Override
   protected void setUp() throws Exception {
      super.setUp();
   }
}
