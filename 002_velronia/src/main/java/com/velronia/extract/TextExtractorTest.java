/*
 * JUnit 3 test that runs both extractor subclasses on two fixed sample archives, asserts that each
 * reports success and prints the extracted text.
 */
package com.velronia.extract;

import java.io.File;

import junit.framework.TestCase;

import unnamed.StringDecoder;

public class TextExtractorTest extends TestCase {
  public void testExtraction() {

    // The sample archive is found through decoded directory and file names, so the test needs
    // those files to exist.
    SingleFileTextExtractor extractor = new SingleFileTextExtractor();
    ExtractionResult res1 = extractor.extract(new File(
        StringDecoder.decode(""), StringDecoder.decode("")));
    assertTrue(res1.isSuccess());
    System.out.println(res1.getMessage());
    System.out.println();
    System.out.println();


    DirectoryTextExtractor extractor2 = new DirectoryTextExtractor();
    ExtractionResult res2 = extractor2.extract(new File(
        StringDecoder.decode(""), StringDecoder.decode("")));
    assertTrue(res2.isSuccess());
    System.out.println(res2.getMessage());
  }

  /**
   * setUp and tearDown only defer to TestCase; no fixtures are created or removed.
   */
  @Override
protected void tearDown() throws Exception {
    super.tearDown();
  }

  @Override
protected void setUp() throws Exception {
    super.setUp();
  }
}
