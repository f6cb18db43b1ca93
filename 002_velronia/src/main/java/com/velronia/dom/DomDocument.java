/*
 * Implements the org.w3c.dom.Document interface over a tree of DocumentData nodes reached through
 * root. getDoctype and getDocumentElement walk only root's direct children and pick a node by its
 * numeric type. The factory methods build new DocumentData nodes of a fixed type and return their
 * DOM view from toNode, and elements created here share this document's StringPool.
 * getImplementation, importNode, adoptNode, renameNode, the namespace-aware methods, and the
 * methods that create fragments, CDATA sections, processing instructions and entity references
 * throw DOMException with NOT_SUPPORTED_ERR.
 */
package com.velronia.dom;

import unnamed.StringDecoder;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * This class represents the existing HTML/XML document.
 */
public class DomDocument extends DomNode implements Document {


	/**
	 * String pool handed to the elements created by this document.
	 */
	private StringPool stringPool = new StringPool();

	protected DomDocument(DocumentData node) {
		super(node);
	}

	/**
	 * Creates an attribute of the given name.
	 */
    public Attr createAttribute(String name) throws DOMException{
        AttributeEntry ae = null;
        if ((ae = new AttributeEntry(null, null, 34, name, null)) != null) {
            // The spec comes from the shared AttrRegistry by the attribute's name. An unknown or
            // null name leaves ae.spec null, and the first such call in the program also builds
            // the registry.
            ae.spec = AttrRegistry.getInstance().lookupByName(ae);
            return ae.toAttr();
        }
        return null;
	}


    public DocumentType getDoctype(){
        // The doctype is found by its internal node type, not by its name
		DocumentData dn = root.firstChild;
		DocumentData prev = dn;
		DocumentData doctypeNode = null;
		// prev is set to dn at the end of each pass, so both always refer to the same child. The
		// loop returns the first direct child of root whose type is 1 and ignores deeper nodes;
		// with no such child it runs off the end and null is returned.
		while (dn != null){
			if (prev.type == 1){
				doctypeNode = prev;
				break;
			}

            dn = prev.nextSibling;
			prev = dn;
		}

		if (doctypeNode != null) {
			return (DocumentType)prev.toNode();
		}
		return null;
	}

	public DOMImplementation getImplementation(){
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public Element getElementById(String elementId){
		return null;

	}

	public Element getDocumentElement(){
		DocumentData dn = root.firstChild;
		DocumentData prev = dn;
		// Stops at the first direct child of type 5 or 7, whichever comes first. For children
		// [comment of type 2, element of type 7], it skips the comment and returns the element,
		// which is the type that createElement builds. If neither type occurs, prev ends as null
		// and the method returns null.
		while (dn != null){

			if (prev.type == 5){
				break;
			}

			if (prev.type == 7){
				break;
			}

			dn = prev.nextSibling;
			prev = dn;
		}

		if (prev != null) {
			return (Element)prev.toNode();
		}
		return null;
	}

	public NodeList getElementsByTagName(String tagname){
		// Each call builds a new ElementsByTagList starting from root.
		return new ElementsByTagList(root, tagname);
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName){
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}


    public DocumentFragment createDocumentFragment(){
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}


	public Text createTextNode(String data){
        DocumentData tn = null;
        // The text is encoded to bytes first, and the node covers the whole array, from offset 0
        // to its length. createComment follows the same steps with type 2 instead of 4.
        byte[] utf8 = Utf8Encoder.encode(data);

        if ((tn = new DocumentData((short) 4, utf8, 0, utf8.length)) != null) {
            return (Text) tn.toNode();
        }
        return null;
	}

	public Comment createComment(String data){
        DocumentData tn = null;
        byte[] utf8 = Utf8Encoder.encode(data);
        if ((tn = new DocumentData((short) 2, utf8, 0, utf8.length)) != null) {
            return (Comment) tn.toNode();
        }
        return null;
	}

	public CDATASection createCDATASection(String data) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public EntityReference createEntityReference(String name) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public short getNodeType(){
		return Node.DOCUMENT_NODE;
	}

	public String getNodeName() {
		return StringDecoder.decode("");
	}


	public boolean getStrictErrorChecking(){
		return true;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking){

	}
	public void setXmlVersion(String version) throws DOMException{

	}

	public Element createElement(String tagName) throws DOMException{
        DocumentData en = null;

        // Elements are built with no byte content (a null buffer, with zero offset and length) and
        // receive the tag name together with this document's stringPool, which every element made
        // here shares.
        if ((en = new DocumentData((short) 7, null, 0, 0, tagName, stringPool)) != null) {
            // Falls back to StringPool.EMPTY, so later code that reads en.strings does not see
            // null when the constructor left it unset.
            if (en.strings == null) {
                en.strings = StringPool.EMPTY;
			}
            return (Element) en.toNode();
        }
        return null;
	}


	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}


	public void normalizeDocument(){

	}
	public Node renameNode(Node n, String namespaceURI, String name) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public org.w3c.dom.DOMConfiguration getDomConfig(){
		return null;
	}
    public Node adoptNode(Node source) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public String getXmlEncoding(){
		return null;
	}

	public String getInputEncoding(){
		return null;
	}

	public void setDocumentURI(String documentURI){
		return;
	}

	public String getDocumentURI(){
		return null;
	}

	public String getXmlVersion(){
		return "";
	}

	public boolean getXmlStandalone(){
		return false;
	}

	public void setXmlStandalone(boolean nodeValue) throws DOMException{
		return;
	}

	public Node importNode(Node importedNode, boolean deep) throws DOMException{
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}
}
