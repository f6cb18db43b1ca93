/*
 * JUnit 3 test that checks ToolRunner reports its tool as installed, then runs one command through
 * it with output capture. It prints the exit code, standard output and error output, and asserts
 * nothing beyond the installed check.
 */
package com.velronia.util;

import junit.framework.TestCase;

public class LookupTest extends TestCase {

  public void testLookup() {
    // Fails early when the tool is absent, before any command is run.
    assertTrue(unnamed.Strings.decode(""), ToolRunner.getInstance().isInstalled());
    StringBuffer out = new StringBuffer();
    StringBuffer err = new StringBuffer();
    int nResult = ToolRunner.getInstance().execute(unnamed.Strings.decode(""), out, err, true);
    
    System.out.println(unnamed.Strings.decode("") + nResult);
    System.out.println(unnamed.Strings.decode("") + out.toString()); 
    System.out.println(unnamed.Strings.decode("") + err.toString());
  }
  
  /*
   * @see TestCase#setUp()
   */
  protected void setUp() throws Exception {
    super.setUp();
  }

  /*
   * @see TestCase#tearDown()
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }

}
