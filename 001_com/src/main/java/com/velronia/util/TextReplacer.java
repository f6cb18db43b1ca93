/*
 * Rewrites text files in place by replacing property keys with values. applyProperties and
 * replaceInFile read a file and run replaceAll2 for each key. They write back only when the text
 * changed, and throw IOException when the write reports failure. replaceAll2 finds sections with
 * one pattern, then sub-matches inside each section, and replaces the key only within those
 * sub-matches. replaceInHtmlAttributes parses the file with jsoup and rewrites, in the raw text,
 * attribute values that contain a key.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import unnamed.StringDecoder;

public class TextReplacer {

	// ***********************************************************************************
	//
	//	Public Methods
	//
	// ***********************************************************************************

	/**
	 * Applies every property to the file text: each key is replaced with its value.
	 * 
	 * @param srcFile
	 * @param props
	 * @throws IOException
	 */
	public void applyProperties(File srcFile, Properties props) throws IOException {
		// A null property set is a no-op; the file is not even read.
		if (props == null) {
			return;
		}
		String text = FileUtils.readFile(srcFile);
		// The original text is kept so that an unchanged result skips the write and leaves the
		// file untouched.
		String org= text;
		Enumeration<Object> keys = props.keys();
		while (keys.hasMoreElements()) {
			String k = keys.nextElement().toString();
			String v = props.getProperty(k);
			// Keys are applied in Hashtable enumeration order, each to the output of the previous
			// one, so a value containing another key can be replaced again later.
			text = replaceAll2(text, k, v);
		}
		if (org.equals(text)) {
			return;
		}
		if (!FileUtils.writeFile(srcFile, text)) {
			throw new IOException(StringDecoder.m("") + srcFile.getName());
		}
	}


	// ***********************************************************************************
	//
	//	Private Methods
	//
	// ***********************************************************************************

	/**
	 * 
	 * @param text
	 * @param find
	 * @param replacement
	 * @return the text with the replacements made inside the matched sections
	 */
	String replaceAll2(String text, String find, String replacement) {

		String regex = StringDecoder.m("");
		List<RegexMatch> matches = new ArrayList<RegexMatch>();
		String curr;
		// findAll fills matches and returns their count. With no sections found, the input string
		// itself is returned.
		int n = RegexUtils.findAll(text, regex, matches);
		if (n == 0) {
			return text;
		}
		// offset marks how far the text has been copied into newValue. Each section first copies
		// the gap from offset up to the section start.
		int offset = 0;
		StringBuffer newValue = new StringBuffer();
		Iterator<RegexMatch> it = matches.iterator();
		while (it.hasNext()) {
			RegexMatch sm = (RegexMatch) it.next();
			String pattern = StringDecoder.m("");
			curr = sm.getText();
			newValue.append(text.substring(offset, sm.getStart()));
			List<RegexMatch> m2 = new ArrayList<RegexMatch>();
			// A section with no inner match is copied verbatim, and offset moves past it.
			if (RegexUtils.findAll(curr, pattern, m2) == 0)  {
				newValue.append(text.substring(sm.getStart(), sm.getEnd()));
				offset = sm.getEnd();
				continue;
			}
			Iterator<RegexMatch> it2 = m2.iterator();
			while (it2.hasNext()) {
				RegexMatch sm2 = (RegexMatch) it2.next();
				// The replacement goes through String.replaceAll, so $ and backslash in it act as
				// group references and escapes.
				String replaced = sm2.getText().replaceAll(StringDecoder.m("") + find + StringDecoder.m(""), replacement);
				newValue.append(curr.substring(0, sm2.getStart())).append(replaced).append(curr.substring(sm2.getEnd()));
				// Output past 1048576 characters (1 MiB) only prints a message; the loop carries
				// on regardless.
				if (newValue.length() > 1048576) {
					System.out.println(StringDecoder.m(""));
				}
				offset = sm.getEnd();
			}
		}
		newValue.append(text.substring(offset));
		
		return newValue.toString();

	}

	/**
	 * Reads an attribute of the root element of the given XML text.
	 * @param xml
	 * @return the attribute value, or an empty string if it is missing or the text cannot be parsed
	 */
	private String getRootAttribute(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are never loaded
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
			String attribute = root.getAttribute("");
			// DOM getAttribute returns an empty string for a missing attribute; both that and null
			// map to an empty result.
			if (attribute == null || attribute.isEmpty()) {
				return "";
			}
			return attribute;
		} catch (SAXException e) {
			// Each parse or setup failure is logged and turned into an empty string, so a caller
			// cannot tell an error from a missing attribute.
			Logger2.log(40000, this, StringDecoder.m("") + xml + StringDecoder.m("") + e.getMessage());
			return "";
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.m("") + e.getMessage());
			return "";
		} catch (ParserConfigurationException e) {
			Logger2.log(40000, this, StringDecoder.m("") + e.getMessage());
			return "";
		}
	}

	/**
	 * @param srcFile
	 * @param props
	 * @throws IOException 
	 */
	public void replaceInHtmlAttributes(File srcFile, Properties props) throws IOException {
		if (props == null) {
			return;
		}

		String html = FileUtils.readFile(srcFile);
		
		boolean modified = false;
		
		String oldText = html;
		String newText = html;

		Jsoup.parse(html);
		try {
			// Every element is visited, including the root. Matches are rewritten in newText, not
			// in the DOM.
			Document doc = Jsoup.parse(oldText);
			Elements es = doc.getAllElements();
			String attrName = "";
			Iterator<org.jsoup.nodes.Element> it = es.iterator();
			while (it.hasNext()) {
				org.jsoup.nodes.Element tag = it.next();
				if (tag.hasAttr(attrName)) {
					String attrValue = tag.attr(attrName);
					Enumeration<?> enu = props.propertyNames();
					while (enu.hasMoreElements()) {
						String k = (String) enu.nextElement();
						String v = props.getProperty(k);
						if (attrValue.indexOf(k)>= 0) {
							// replace
							String attrValueOld = StringDecoder.m("") + attrValue + "";
							// The key is replaced inside the value, and then that old value is
							// replaced across the whole text, so identical values on other
							// elements change too.
							String attrValueNew = FileUtils.replaceText(attrValueOld, k, v);
							newText = FileUtils.replaceText(newText, attrValueOld, attrValueNew);
							modified = true;
						}
					}
				}
			}
			if(modified) {
				FileUtils.writeFile(srcFile, newText);
			}
		} catch (Throwable e) {
			// Errors inside the try are logged and swallowed; only the file read before it can
			// throw to the caller.
			Logger2.log(10000, this, StringDecoder.m("") + e.getMessage());
		}
		
	}

	/**
	 * @param f
	 * @param find
	 * @param replacement
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	void replaceInFile(File f, String find, String replacement) throws FileNotFoundException, IOException {
		// Unlike applyProperties, a missing file is reported with FileNotFoundException before any
		// read.
		if (!f.exists()) {
			throw new FileNotFoundException(StringDecoder.m("") + f.getName() + StringDecoder.m(""));
		}
		String oldText = FileUtils.readFile(f);
		String newText = oldText;
		newText = replaceAll2(oldText, find, replacement);
		
		if (oldText.equals(newText)) {
			return;
		}
		if (!FileUtils.writeFile(f, newText)) {
			throw new IOException(StringDecoder.m("") + f.getName());
		}
	}


}
