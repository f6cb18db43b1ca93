/*
 * Exercises XmlDocument in two steps: it prints the texts selected from a document built from a
 * string argument, then parses a file that must exist and asserts a three-node selection and an
 * expected string value. Other exceptions are caught and printed, so they never fail the test, but
 * assertion failures are Errors and still propagate.
 */
package com.velronia.codes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import junit.framework.TestCase;

public class XPathQueryTest extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void checkXPathQueries() {
		try {
			XmlDocument xmlDocument = new XmlDocument(unnamed.A.j(""));
			String path = unnamed.A.j("");
			try {
				for (Iterator iterator = xmlDocument.selectDocumentTexts(path).iterator(); iterator
						.hasNext();) {
					String string = (String) iterator.next();
					System.out.println(string);
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
			File f = new File(unnamed.A.j(""));
			assertTrue(unnamed.A.j(""), f.exists());

			XmlDocument xmlDocument2 = new XmlDocument(new FileInputStream(f));
			assertEquals(3, xmlDocument2.selectDocumentNodes(unnamed.A.j("")).getLength());
			assertEquals(unnamed.A.j(""), xmlDocument2.evaluateDocumentString(unnamed.A.j("")));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
