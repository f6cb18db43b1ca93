/*
 * Runs HtmlDocument over an HTML file read with FileUtils2. One test sanitizes attributes and
 * prints the resulting body. The other rebases URLs with a prefix and checks that the prefix
 * appears in the output.
 */
package com.velronia.util;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class ContentTextTest extends TestCase {
	
	public void testDump() {

		String pathToHTML = StringDecoder.decode("");
		
		try {
			
			String html = FileUtils2.readFileText(new File(pathToHTML, StringDecoder.decode("")));

			HtmlDocument cp = new HtmlDocument(html);
			cp.sanitizeAttributes(StringDecoder.decode(""));
			String cleanHtml = cp.getSafeBodyHtml();

			System.out.println(cleanHtml);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void testContains() {

		String pathToHTML = StringDecoder.decode("");
		
		try {
			
			String html = FileUtils2.readFileText(new File(pathToHTML, StringDecoder.decode("")));

			HtmlDocument cp = new HtmlDocument(html);
			String prefix = StringDecoder.decode("");	
			cp.rebaseUrls(prefix);
			String cleanHtml = cp.getSafeBodyHtml();

			// The cleaned HTML is the failure message, so a missing prefix shows the whole output.
			assertTrue(cleanHtml, cleanHtml.contains(prefix));
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

}
