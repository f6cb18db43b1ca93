/*
 * Holds a JUnit test that checks DigestUtils.hashFilePath against an expected string, then times
 * DigestUtils.hashFile on a file and prints the elapsed milliseconds. An ErrorCodeException from
 * either call prints its stack trace and fails the test; setUp and tearDown only delegate to
 * TestCase.
 */
package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;
import unnamed.Strings;

import java.io.File;

import junit.framework.TestCase;

public class FileHelperTest extends TestCase {

  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }
  
  public void testFileOperations() {
    long t1, t2;
    
    try {
      String result = DigestUtils.hashFilePath(Strings.decode(""));
      assertEquals(Strings.decode(""), result);
      File f = new File(Strings.decode(""));
      t1 = System.currentTimeMillis();
      DigestUtils.hashFile(f);
      t2 = System.currentTimeMillis();
      System.out.println(Strings.decode("") + (t2 - t1) + Strings.decode(""));
    } catch (ErrorCodeException ex) {
      ex.printStackTrace();
      fail(ex.getMessage());
    }
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }
}
