/*
 * JUnit check of XPathReader against fetched text and against a local file, using selectTexts,
 * selectNodes and evaluateString.
 */
package com.velronia.lookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import junit.framework.TestCase;

import org.w3c.dom.NodeList;

public class XmlSettingsTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testXPathQuery() {

		try {
			// This constructor fetches the location as text before parsing it.
			XPathReader store = new XPathReader(unnamed.L.m(""));
			String xpath = unnamed.L.m("");

			try {
				List<String> values = store.selectTexts(xpath);
				for (String txt : values) {
					System.out.println(txt);
				}
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}

			File storeFile = new File(unnamed.L.m(""));
			assertTrue(unnamed.L.m(""), storeFile.exists());

			store = new XPathReader(new FileInputStream(storeFile));

			NodeList nodes = store.selectNodes(unnamed.L.m(""));
			// JUnit assertion failures are Errors, not Exceptions, so only they escape the catch
			// blocks below; any fetch, parse or query exception is printed and the test still
			// passes.
			assertEquals(3, nodes.getLength());

			assertEquals(unnamed.L.m(""),
					store.evaluateString(unnamed.L.m("")));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
