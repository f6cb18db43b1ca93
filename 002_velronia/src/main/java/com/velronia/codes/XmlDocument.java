package com.velronia.codes;

import com.velronia.http.HttpFetcher;
import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDocument {

	private Document document;
	private XPath xpath;

	/**
	 * Constructor; downloads the document from the given URL
	 * 
	 * @param url
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public XmlDocument(String url) throws IOException, ParserConfigurationException, SAXException {
		xpath = null;
		HttpFetcher utils;
		String s = (utils = new HttpFetcher()).fetchText(url, 30000);
		InputStream fileStream = FileUtils2.toInputStream(s);
		load(fileStream);
	}

	/**
	 * Constructor
	 * 
	 * @param fileStream
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public XmlDocument(InputStream fileStream) throws ParserConfigurationException, SAXException, IOException {
		xpath = null;
		load(fileStream);
	}

	public void load(InputStream fileStream) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(fileStream);

		XPathFactory xPathfactory = XPathFactory.newInstance();
		xpath = xPathfactory.newXPath();

	}

	public String getAttributeValue(Node node, String attName) {
		return getAttribute(node, attName, "");
	}

	public String getAttribute(Node n, String name, String defaultValue) {
		if (n == null)
			return defaultValue;

		// Make sure the node has attributes
		if (!n.hasAttributes())
			return defaultValue;

		// Get the attribute
		n = n.getAttributes().getNamedItem(name);

		// Values to return
		if (n != null) {
			return n.getNodeValue();
		} else {
			return defaultValue;
		}
	}

	public String evaluateString(Node startingNode, String path) throws XPathExpressionException {
		return xpath.evaluate(path, startingNode);
	}

	/**
	 * Starting at the given node, selects all nodes that match the XPath
	 * expression and returns their text content.
	 * 
	 * @param startingNode
	 * @param strExpression
	 * @return
	 * @throws XPathExpressionException
	 */
	public List<String> selectTexts(Node startingNode, String strExpression) throws XPathExpressionException {
		List textList = new ArrayList();
		
		XPathExpression expression;
		if ((expression = xpath.compile(strExpression)) == null) { 
			return textList;
		} else {
			NodeList nodes = (NodeList) expression.evaluate(startingNode, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				textList.add(node.getTextContent());
			}
		}
		return textList;
	}

	/**
	 * Extracts all the nodes that match xPath
	 * 
	 * @param xPath
	 * @return NodeList object
	 * @throws XPathExpressionException
	 */
	public NodeList selectDocumentNodes(String xPath) throws XPathExpressionException {
		NodeList nodeList = (NodeList) xpath.compile(xPath).evaluate(document, XPathConstants.NODESET);
		return nodeList;
	}

	/**
	 * Returns the nodelist that matches an expression starting at startNode
	 * 
	 * @param startNode
	 * @param expression
	 * @return
	 * @throws XPathExpressionException
	 */
	public NodeList selectNodes(Node startNode, String expression) throws XPathExpressionException {
		return (NodeList) xpath.compile(expression).evaluate(startNode, XPathConstants.NODESET);
	}

	/**
	 * Extracts all the nodes that match xPath and result its text
	 * 
	 * @param xPath
	 * @return
	 * @throws XPathExpressionException
	 */
	public List<String> selectDocumentTexts(String xPath) throws XPathExpressionException {
		return selectTexts(document, xPath);
	}

	/**
	 * Evaluates the XPath expression against the document and returns the
	 * result as a string.
	 * 
	 * @param path
	 * @return
	 */
	public String evaluateDocumentString(String path) throws XPathExpressionException {
		return xpath.evaluate(path, document);
	}

}
