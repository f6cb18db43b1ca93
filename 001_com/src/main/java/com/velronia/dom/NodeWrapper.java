package com.velronia.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

import unnamed.StringDecoder;

public class NodeWrapper implements Node {
	/*
	 * Node type codes of the wrapped node: 0 document, 1 doctype, 2 comment,
	 * 3 processing instruction, 4 text, 5 element with children,
	 * 7 empty element, 8 CDATA section.
	 */
	protected OwnerDocument node;

	protected NodeWrapper(OwnerDocument n) {
		node = n;
	}

	@Override
	public String getNodeName() {
		return this.node.nodeName;
	}

	@Override
	public String getNodeValue() {
		String s = "";
		// text, CDATA, comment or processing instruction
		if (this.node.type == 4 || this.node.type == 8
				|| this.node.type == 2 || this.node.type == 3)
			if (this.node.bytes != null && this.node.offset < this.node.length)
				s = ByteStrings.toText(this.node.bytes, this.node.offset, this.node.length - this.node.offset);
		return s;
	}

	@Override
	public void setNodeValue(String nodeValue) {
		// text, CDATA, comment or processing instruction
		if (this.node.type == 4 || this.node.type == 8
				|| this.node.type == 2 || this.node.type == 3) {
			byte[] bytes = ByteStrings.fromString(nodeValue);
			this.node.bytes = bytes;
			this.node.offset = 0;
			this.node.length = bytes.length;
		}
		// otherwise, ignore the operation
	}

	@Override
	public short getNodeType() {
		short result = -1;
		switch (this.node.type) {
		case 0:
			result = Node.DOCUMENT_NODE;
			break;
		case 1:
			result = Node.DOCUMENT_TYPE_NODE;
			break;
		case 2:
			result = Node.COMMENT_NODE;
			break;
		case 3:
			result = Node.PROCESSING_INSTRUCTION_NODE;
			break;
		case 4:
			result = Node.TEXT_NODE;
			break;
		case 8:
			result = Node.CDATA_SECTION_NODE;
			break;
		case 7:
			result = Node.ELEMENT_NODE;
			break;
		case 5:
			result = Node.ELEMENT_NODE;
			break;
		}
		return result;
	}

	@Override
	public Node getParentNode() {
		if (this.node.parent != null) {
			return this.node.parent.toNode();
		} else
			return null;
	}

	@Override
	public NodeList getChildNodes() {
		return new ChildNodeList(this.node);
	}

	@Override
	public Node getFirstChild() {
		if (this.node.firstChild != null) {
			return this.node.firstChild.toNode();
		} else
			return null;
	}

	@Override
	public Node getLastChild() {
		if (this.node.lastChild != null) {
			return this.node.lastChild.toNode();
		} else
			return null;
	}

	@Override
	public Node getPreviousSibling() {
		if (this.node.previousSibling != null) {
			return this.node.previousSibling.toNode();
		} else
			return null;
	}

	@Override
	public Node getNextSibling() {
		if (this.node.nextSibling != null) {
			return this.node.nextSibling.toNode();
		} else
			return null;
	}

	@Override
	public NamedNodeMap getAttributes() {
		return new AttributeMap(this.node.attributes);
	}

	@Override
	public boolean hasAttributes() {
		if (this.node.attributes != null)
			return true;
		else
			return false;
	}

	@Override
	public boolean hasChildNodes() {
		if (this.node.firstChild != null)
			return true;
		else
			return false;
	}

	@Override
	public Node insertBefore(Node newChild, Node refNode) {
		if (newChild == null) {
			// Nothing to insert
			return null;
		}

		if (!(newChild instanceof NodeWrapper)) {
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, StringDecoder.decode(""));
		}

		NodeWrapper nw = (NodeWrapper) newChild;

		if (this.node.type == 0) {

			if (nw.node.type == 1 || nw.node.type == 3
					|| nw.node.type == 2 || nw.node.type == 5
					|| nw.node.type == 7) {
				// This is fine: okay to proceed
			} else {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, StringDecoder.decode(""));
			}

		} else if (this.node.type == 5) {
			if (nw.node.type == 5 || nw.node.type == 7
					|| nw.node.type == 2 || nw.node.type == 4
					|| nw.node.type == 8) {
				// This is fine: okay to proceed
			} else {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, StringDecoder.decode(""));
			}
		}

		if (refNode != null) {

			OwnerDocument refChild = null; // The child "before"

			/*
			 * Cycle through the children of this node until we find the proper
			 * location by reference to the 'refNode' node
			 */
			OwnerDocument c = this.node.firstChild;
			OwnerDocument n = c;
			while (c != null) {

				// found it!
				// refChild, as it turns out, is the node that comes "after"
				// where the new node should be inserted before
				if (n.toNode() == refNode) {
					refChild = n;
					break;
				}

				// not it, on to the next node
				c = n.nextSibling;
				n = c;
			}

			if (refChild == null)
				throw new DOMException(DOMException.NOT_FOUND_ERR, StringDecoder.decode(""));

			OwnerDocument.insertBeforeNode(refChild, nw.node);

		} else {
			this.node.appendChild(nw.node);
			if (this.node.type == 7)
				this.node.setType((short) 5);
		}

		return newChild;
	}

	@Override
	public Node replaceChild(Node newChild, Node oldNode) {
		if (newChild == null) {
			// Nothing to insert
			return null;
		}

		if (!(newChild instanceof NodeWrapper)) {
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, StringDecoder.decode(""));
		}

		if (this.node.type == 0) {

			if (((NodeWrapper) newChild).node.type == 1
					|| ((NodeWrapper) newChild).node.type == 3
					|| ((NodeWrapper) newChild).node.type == 2
					|| ((NodeWrapper) newChild).node.type == 5
					|| ((NodeWrapper) newChild).node.type == 7) {
				// This is fine: okay to proceed
			} else {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, StringDecoder.decode(""));
			}

		} else if (this.node.type == 5) {
			if (((NodeWrapper) newChild).node.type == 5
					|| ((NodeWrapper) newChild).node.type == 7
					|| ((NodeWrapper) newChild).node.type == 2
					|| ((NodeWrapper) newChild).node.type == 4
					|| ((NodeWrapper) newChild).node.type == 8) {
				// This is fine: okay to proceed
			} else {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, StringDecoder.decode(""));
			}
		}

		OwnerDocument oldChild = null; // The soon to be replaced child

		if (oldNode == null) {
			throw new DOMException(DOMException.NOT_FOUND_ERR, StringDecoder.decode(""));
		}

		/*
		 * Cycle through the children of this node until we find the child
		 * wrapped by 'oldNode'
		 */
		OwnerDocument c = this.node.firstChild;
		OwnerDocument n = c;
		while (c != null) {

			// found it!
			if (n.toNode() == oldNode) {
				oldChild = n;
				break;
			}

			// not it, on to the next node
			c = n.nextSibling;
			n = c;
		}

		if (oldChild == null)
			throw new DOMException(DOMException.NOT_FOUND_ERR, StringDecoder.decode(""));

		((NodeWrapper) newChild).node.nextSibling = oldChild.nextSibling;
		((NodeWrapper) newChild).node.previousSibling = oldChild.previousSibling;
		((NodeWrapper) newChild).node.lastChild = oldChild.lastChild;
		((NodeWrapper) newChild).node.parent = oldChild.parent;
		((NodeWrapper) newChild).node.firstChild = oldChild.firstChild;

		if (oldChild.parent != null) {
			if (oldChild.parent.firstChild == oldChild)
				oldChild.parent.firstChild = ((NodeWrapper) newChild).node;
			if (oldChild.parent.lastChild == oldChild)
				oldChild.parent.lastChild = ((NodeWrapper) newChild).node;
		}
		if (oldChild.previousSibling != null)
			oldChild.previousSibling.nextSibling = ((NodeWrapper) newChild).node;
		if (oldChild.nextSibling != null)
			oldChild.nextSibling.previousSibling = ((NodeWrapper) newChild).node;

		// If sub-elements have oldChild as a parent, replace the parent
		c = oldChild.firstChild;
		n = c;
		while (c != null) {
			if (n.parent == oldChild)
				n.parent = ((NodeWrapper) newChild).node;
			// On to the next

			c = n.nextSibling;
			n = c;
		}

		return oldNode;

	}

	@Override
	public Node cloneNode(boolean deep) {
		OwnerDocument newNode = this.node.cloneTree(deep);
		newNode.parent = null; // mark not part of any hierarchy
		return newNode.toNode();
	}

	@Override
	public void normalize() {
		// Normalization is not supported
	}

	// Public alias of isSupported(String, String)
	public boolean supports(String feature, String version) {
		return isSupported(feature, version);
	}

	@Override
	public boolean isSupported(String feature, String version) {
		// No optional DOM features are supported
		return false;
	}

	@Override
	public String getNamespaceURI() {
		// Namespaces are not supported
		return null;
	}

	@Override
	public String getPrefix() {
		// Namespaces are not supported
		return null;
	}

	@Override
	public void setPrefix(String prefix) throws DOMException {
		// Namespaces are not supported; ignored
	}

	@Override
	public String getLocalName() {
		// Since namespaces are not supported and getNamespaceURI() returns
		// null, the local name is the node name
		return this.getNodeName();
	}

	@Override
	public Node appendChild(Node newChild) {
		if (newChild == null) {
			// Nothing to insert
			return null;
		}

		if (!(newChild instanceof NodeWrapper)) {
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, StringDecoder.decode(""));
		}

		NodeWrapper nw = (NodeWrapper) newChild;

		if (this.node.type == 0) {

			if (nw.node.type == 1 || nw.node.type == 3
					|| nw.node.type == 2 || nw.node.type == 5
					|| nw.node.type == 7) {
				// This is fine: okay to proceed
			} else {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, StringDecoder.decode(""));
			}

		} else if (this.node.type == 5) {
			if (nw.node.type == 5 || nw.node.type == 7
					|| nw.node.type == 2 || nw.node.type == 4
					|| nw.node.type == 8) {
				// This is fine: okay to proceed
			} else {
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, StringDecoder.decode(""));
			}
		}

		this.node.appendChild(nw.node);

		// an empty element becomes an element with children
		if (this.node.type == 7)
			this.node.setType((short) 5);

		return newChild;
	}

	@Override
	public Node removeChild(Node oldNode) {
		if (oldNode == null) {
			// Nothing to remove
			return null;
		}

		OwnerDocument oldChild = null; // The soon to be removed child

		/*
		 * Cycle through the children of this node to find the child to remove
		 */
		OwnerDocument c = this.node.firstChild;
		OwnerDocument n = c;
		while (c != null) {

			// found it! The |child| to remove
			if (n.toNode() == oldNode) {
				oldChild = n;
				break;
			}

			// not it, on to the next node
			c = n.nextSibling;
			n = c;
		}

		if (oldChild == null)
			throw new DOMException(DOMException.NOT_FOUND_ERR, StringDecoder.decode(""));

		OwnerDocument.unlink(oldChild);

		// an element without children becomes an empty element
		if (this.node.firstChild == null)
			if (this.node.type == 5)
				this.node.setType((short) 7);
		return oldNode;
	}

	@Override
	public Document getOwnerDocument() {
		Document result = null;
		OwnerDocument d = this.node;

		if (d != null) {
			if (d.type == 0) {
				// This node is the document itself
				return result;
			}
		}

		/*
		 * Keep walking up the node tree until we find a parent that is of type
		 * document.
		 */
		while (d != null) {
			if (d.type == 0)
				break;
			d = d.parent;
		}

		if (d != null)
			result = (Document) d.toNode();

		return result;
	}

	@Override
	public short compareDocumentPosition(Node other) throws DOMException {
		// DOM Level 3 method, not supported
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	@Override
	public boolean isSameNode(Node other) {
		// DOM Level 3 method, not supported
		return false;
	}

	@Override
	public boolean isEqualNode(Node other) {
		// DOM Level 3 method, not supported
		return false;
	}

	@Override
	public String lookupNamespaceURI(String prefix) {
		// Namespaces are not supported
		return null;
	}

	@Override
	public boolean isDefaultNamespace(String namespaceURI) {
		// DOM Level 3 method, not supported
		return false;
	}

	@Override
	public String lookupPrefix(String namespaceURI) {
		// DOM Level 3 method, not supported
		return null;
	}

	@Override
	public String getTextContent() throws DOMException {
		// DOM Level 3 method, not supported
		return null;
	}

	@Override
	public void setTextContent(String textContent) throws DOMException {
		// DOM Level 3 method, not supported
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, StringDecoder.decode(""));

	}

	@Override
	public Object getUserData(String key) {
		// DOM Level 3 method, not supported
		return null;
	}

	@Override
	public Object getFeature(String feature, String version) {
		// DOM Level 3 method, not supported
		return null;
	}

	@Override
	public Object setUserData(String key, Object data, UserDataHandler handler) {
		// DOM Level 3 method, not supported
		return null;
	}

	@Override
	public String getBaseURI() {
		// DOM Level 3 method, not supported
		return null;
	}

}
