/*
 * Parses one XML document, from fetched text or from a stream, and answers XPath queries against
 * it as node lists, strings or lists of node texts, with a plain attribute lookup alongside. Both
 * constructors call load, which sets the document and creates the XPath object, and every query
 * method reads those two fields. A later load call replaces both fields, so queries then run
 * against the new document. Each query string is compiled anew on each call.
 */
package com.velronia.lookup;

import com.velronia.util.FileUtils2;
import com.velronia.http.HttpFetcher;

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

public class XPathReader {

    private Document     document;
    private XPath        xpath       = null;

    public XPathReader(String GuidXmlFile) throws IOException, ParserConfigurationException, SAXException {
        super();
        // The location is fetched as text and turned back into a stream, so this constructor
        // shares load with the stream constructor.
        String xml = new HttpFetcher().fetchText(GuidXmlFile, 30000);
        InputStream in = FileUtils2.toStream(xml);
        load(in);
    }

    /**
     * Loads the document from the given stream.
     * 
     * @param in
     *            stream holding the XML
     * @throws IOException
     * @throws SAXException 
     * @throws ParserConfigurationException 
     */
    public XPathReader(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        super();
        load(in);
    }

    public void load(InputStream in) throws ParserConfigurationException, SAXException, IOException
    {
      // setFeature throws ParserConfigurationException when the factory cannot support a named
      // feature, so such a parser makes loading fail rather than ignoring these settings.
      DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities
      domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
      domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      domfac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = domfac.newDocumentBuilder();
      document = builder.parse( in );

      // Instantiate the xpath object
      XPathFactory xpathfac = XPathFactory.newInstance();
      xpath = xpathfac.newXPath();

    }

    public NodeList selectNodes(String query) throws XPathExpressionException {

        // The cast holds because NODESET was requested; a query whose result cannot be a node set
        // makes evaluate throw XPathExpressionException instead.
        return (NodeList) xpath.compile(query).evaluate(document,
                XPathConstants.NODESET);

    }

    /*
     * Evaluates the query relative to the given node
     */
    public NodeList selectNodes(Node documentNode, String query) throws XPathExpressionException {

        return (NodeList) xpath.compile(query).evaluate(documentNode,
                XPathConstants.NODESET);

    }

    
    public String getAttribute(Node node, String xpathQuery) {
        return getAttributeOr(node, xpathQuery, "");
    }
    
    
    /**
     * Despite the parameter name, the second argument is looked up as a plain attribute name among
     * the node's attributes and is not evaluated as XPath; for example getAttributeOr(elem, "id",
     * "x") gives elem's id attribute, or "x" when it has none.
     */
    public String getAttributeOr(Node node, String xpathQuery, String defaultValue) {
        if (node == null) {
            return defaultValue;
        }
        if (!node.hasAttributes()) {
            return defaultValue;
        }
        node = node.getAttributes().getNamedItem(xpathQuery);
        if (node != null) {
            return node.getNodeValue();
        }
        return defaultValue;
    }

    public String evaluateStringFrom(Node context, String xpathQuery) throws XPathExpressionException {
        // Gives the XPath string value of the first matching node in document order, which is
        // empty when nothing matches.
        return xpath.evaluate(xpathQuery, context);
    }
    
    public String evaluateString(String xpathQuery) throws XPathExpressionException
    {      
      return xpath.evaluate(xpathQuery, document);      
    }

   public List<String> selectTexts(String query) throws XPathExpressionException {
        return selectTexts(document, query);
    }
    
    /**
     * Note that documentNode is being passed and not the global document.
     * @param documentNode
     * @param query
     * @return
     * @throws XPathExpressionException
     */
    public List<String> selectTexts(Node documentNode, String query) throws XPathExpressionException {
        List<String> list = new ArrayList<String>();
        XPathExpression expr = xpath.compile(query);
        if (expr == null) {
            return list;
        }
        
        Object result = expr.evaluate(documentNode, XPathConstants.NODESET);
        NodeList nodes = (NodeList) result;
        // Texts keep node-set order, and each is the node's full text content, including all
        // descendant text; no match gives an empty list.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            list.add(node.getTextContent());
        }
        
        return list;
    }
}
