/*
 * Runs HtmlCleaner.cleanHtml over text read from a file and writes the result to a second file. It
 * then checks that each of several substrings occurs as many times after cleaning as before. Any
 * IOException from reading or writing becomes a test failure rather than an error.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;

import unnamed.StringDecoder;

public class TextTransformTest extends TestCase {

    /**
     * General testing
     */
    public void testTransform (){
        try {
            File inFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
            File outFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
            String before = FileUtils2.readFile(inFile, "");
            String after = new HtmlCleaner().cleanHtml(before);

            // The output is written before the assertions, so the cleaned text stays on disk even
            // when a count differs.
            FileUtils2.writeFile(outFile, after);
            // Each assertion passes the count in the cleaned text as the expected value. A failure
            // message therefore reports the after-count as expected and the before-count as
            // actual.
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
            assertEquals (StringUtils.countMatches(after, ""), 
                    StringUtils.countMatches(before, ""));
            assertEquals (StringUtils.countMatches(after, ""), 
                    StringUtils.countMatches(before, ""));
            assertEquals (StringUtils.countMatches(after, StringDecoder.decode("")), 
                    StringUtils.countMatches(before, StringDecoder.decode("")));
        } catch (IOException e) {
            // fail reports the IOException's message as the reason the test failed.
            fail(e.getMessage());
        }
    }

    /**
     * setUp and tearDown only delegate to TestCase, because the test needs no fixture.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

}
