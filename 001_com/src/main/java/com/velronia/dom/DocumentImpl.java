/*
 * Document node over a tree of OwnerDocument nodes whose kinds are marked by small internal type
 * codes. Lookups walk the wrapped node's children: the first child of type 1 is the doctype, and
 * the first of type 5 or 7 is the document element. Tag searches go through a TagNodeList rooted
 * here. The factory methods build text as type 4, comments as type 2, elements as type 7 and
 * attributes as a NodeRef of type 34, and each returns its DOM view from getNode. Most other DOM
 * operations throw NOT_SUPPORTED_ERR, and the setters do nothing.
 */
package com.velronia.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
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

public class DocumentImpl extends NodeWrapper implements Document { 

	/**
	 * One name cache per document, handed to every element this document builds in createElement.
	 */
	private NameCache namespaceCache = new NameCache();

    public void setXmlVersion( String xmlVersion ) throws DOMException {
        // do nothing
    }
    
    public Node importNode( Node importedNode, boolean deep ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
    
    /**
     * The list keeps no snapshot: each item or getLength call walks the tree again from this node,
     * so it reflects later changes.
     */
    public NodeList getElementsByTagName( String tagName ) {
        return new TagNodeList( this.node, tagName );
    }
    
    /**
     * No ID index is kept, so this returns null for every argument.
     */
    public Element getElementById( String arg ) {
        return null;
    }  
    
	protected DocumentImpl( OwnerDocument data ) {
		super( data );
		
	}
	
	public void normalizeDocument() { }

	public String getNodeName() {
		return unnamed.L.m("");
	}
    
    public DOMConfiguration getDomConfig() {
        return null;
    }    
    
	public ProcessingInstruction createProcessingInstruction( String target, String data ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
    
    public EntityReference createEntityReference( String name ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
	
	/**
	 * Walks the children in order and stops at the first one of internal type 1. doc is null only
	 * when the loop ran past the last child, which is the no-doctype case.
	 */
	public DocumentType getDoctype() {
        OwnerDocument doc = node.firstChild;
        OwnerDocument type = node.firstChild;
    	
        // the first child of internal type 1 is the document type
        while ( doc != null ) {
        	type = doc;
        	if ( type.nodeType == 1 ) {
        		break;
        	}

            doc = doc.nextSibling;
        }
        if ( doc != null ) {
            return ( DocumentType ) type.getNode();
        }

        return null;
    }
	
    public void setXmlStandalone( boolean xmlStandalone ) throws DOMException {
        // do nothing
    }
    
    public short getNodeType() {
        return Node.DOCUMENT_NODE;
    }
    
	/**
	 * The whole converted byte array becomes the node's range, from 0 to its length.
	 */
	public Text createTextNode( String text ) {
        byte[] bytes = ByteStrings.toBytes( text );
        OwnerDocument newNode = null;
       
        if ( ( newNode = new OwnerDocument( ( short ) 4,
                                             bytes, 0, bytes.length ) ) != null ) {
            return ( Text ) newNode.getNode();
        }

        return null;
    }
	
    public String getDocumentURI() {
        return null;
    }
    
    /**
     * Reports strict checking even though setStrictErrorChecking ignores its argument.
     */
    public boolean getStrictErrorChecking() {
        return true;
    }
    
    public String getInputEncoding() {		
		return null;
    }
    
	public DocumentFragment createDocumentFragment() {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
	
    /**
     * Stops at the first child of internal type 5 or 7, so any doctype or other child before it is
     * skipped. Type 7 is the same code createElement gives new elements.
     */
    public Element getDocumentElement() {
        OwnerDocument doc = node.firstChild;
        OwnerDocument elem = node.firstChild;
    	
        // the first child of internal type 5 or 7 is the document element
        while ( doc != null ) {
	        elem = doc;
	        if ( elem.nodeType == 5 ) {
                break;
	        }
            else if ( elem.nodeType == 7 ) {
                break;
	        }

            doc = doc.nextSibling;
        }
        if ( doc != null ) {
            return ( Element ) elem.getNode();
        }

        return null;
    } 
	
    public CDATASection createCDATASection( String data ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }

    public Element createElementNS( String namespaceURI, String qualifiedName ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
    
	/**
	 * Attributes are NodeRef objects of internal type 34 rather than OwnerDocument nodes. Their
	 * attribute entry is looked up in the AttributeRegistry singleton, using the new node itself.
	 */
	public Attr createAttribute( String s ) throws DOMException {
        int nodeType = 34;
        NodeRef newNode = null;
       
        if ( ( newNode = new NodeRef( null, null, nodeType, s, null ) ) != null ) {
            newNode.attributeEntry = AttributeRegistry.getInstance().getAttribute( newNode );
            return newNode.getNode();
        }

        return null;
    }
    
	public Attr createAttributeNS( String namespaceURI, String qualifiedName ) throws DOMException {
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
	}
	
	/**
	 * Same pattern as createTextNode but with internal type 2, so the byte range covers the whole
	 * comment text.
	 */
	public Comment createComment( String data ) {
        byte[] bytes = ByteStrings.toBytes( data );
    	OwnerDocument newNode = null;
        
    	if ( ( newNode = new OwnerDocument( ( short ) 2,
                                             bytes, 0, bytes.length ) ) != null ) {
            return ( Comment ) newNode.getNode();
        }

        return null;
    }
	
    public String getXmlVersion() {
    	
    	// The version is an empty string, not null.
    	return "";
    }
    
    public void setStrictErrorChecking(boolean strictErrorChecking) {
        // do nothing
    }
    
	public DOMImplementation getImplementation() {
		throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
	}
    
	public Node renameNode( Node n, String namespaceURI, String qualifiedName ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
	}
    
    public boolean getXmlStandalone() {
        return false;
    }

	/**
	 * Elements carry no byte data, so they get null bytes and a 0 to 0 range. The tag name and
	 * this document's name cache go to the constructor.
	 */
	public Element createElement( String tagName ) throws DOMException {
        short nodeType = 7;
        OwnerDocument newNode;
        if ( ( newNode = new OwnerDocument( nodeType, null, 0, 0,
        		tagName, this.namespaceCache ) ) != null ) {

        	// If the constructor resolved no namespace, the element falls back to
        	// NameCache.DEFAULT_NAMESPACE, so it leaves this method with a non-null namespace.
        	if ( newNode.namespace == null ) {
        		newNode.namespace = NameCache.DEFAULT_NAMESPACE;
            }
            return ( Element ) newNode.getNode();
        }

        return null;
	}
    
    public Node adoptNode( Node source ) throws DOMException {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
    
    public void setDocumentURI( String documentURI ) {
        // do nothing
    }
    
    public NodeList getElementsByTagNameNS( String namespaceURI, String localName ) {
        throw new DOMException( DOMException.NOT_SUPPORTED_ERR, unnamed.L.m("") );
    }
    
}
