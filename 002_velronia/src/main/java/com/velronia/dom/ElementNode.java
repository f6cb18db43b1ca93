/*
 * Implements a DOM element over a DocumentData node whose attributes form a singly linked list of
 * AttributeEntry objects headed by data.attributes. The lookup, set and remove methods each walk
 * that list from the head, comparing names, except removeAttributeNode, which compares Attr
 * references. Both setAttribute and setAttributeNode push new entries onto the front of the list.
 * Namespace-aware operations and the ID attribute setters throw NOT_SUPPORTED_ERR, and normalize
 * does nothing.
 */
package com.velronia.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

import unnamed.StringDecoder;

/**
* Implementation of DOM interface.
* 
*/
public class ElementNode extends DomNode implements Element {

	public void setIdAttributeNS(String arg0, String arg1, boolean arg2)
			throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public void setIdAttributeNode(Attr arg0, boolean arg1) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public String getAttributeNS(String arg0, String arg1) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	/**
	 * Wraps this node's data and the requested tag name in a new ElementsByTagList on each call.
	 */
	public NodeList getElementsByTagName(String tagName) {
		return new ElementsByTagList (data, tagName);
	}

	public NodeList getElementsByTagNameNS(String arg0, String arg1) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public void setIdAttribute(String arg0, boolean arg1) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	/**
	 * Matches by reference rather than by name, so an equal but distinct Attr is not found; the
	 * loop stops at the entry whose getAttr() returns this exact object.
	 */
	public Attr removeAttributeNode(Attr param) throws DOMException {
		if (param == null) {
			return null;
		}

		Attr removed = null;
		AttributeEntry iterator = data.attributes;
		AttributeEntry iter0 = null;
		AttributeEntry iter = iterator;

		while (iter != null) {
			if (iterator.getAttr() == param) {
				break;
			}

			iter0 = iterator;
			iter = iterator = iterator.next;
		}
		if (iter != null) {
			// A match at the head has no predecessor, so the list head moves to the next entry;
			// otherwise the predecessor is relinked past the match.
			if (iter0 == null) {
				removed = param;
				data.attributes = iterator.next;
			} else {
				iter0.next = iterator.next;
				removed = param;
			}
		} else {
			// Unlike removeAttribute, an absent attribute is an error here.
			throw new DOMException(DOMException.NOT_FOUND_ERR, StringDecoder.decode(""));
		}
		return removed;
	}

	public String getTagName() {
		return super.getNodeName();
	}

	public String getAttribute(String name) {
		if (data == null) {
			return null;
		}

		AttributeEntry iterator = data.attributes;
		AttributeEntry iter0 = iterator;

		while (iter0 != null) {
			if (iterator.name.equals(name)) {
				break;
			}

			iterator = iter0.next;
			iter0 = iterator;
		}
		// A node without data yields null, but a missing name on a node with data yields an empty
		// string.
		if (iter0 != null) {
			return iterator.value;
		} else {
			return "";
		}
	}

	protected ElementNode (DocumentData data) {
		super (data);
	}
	
	/**
	 * Does nothing.
	 */
	public void normalize() {
	}

	public boolean hasAttributeNS(String arg0, String arg1) {
		return false;
	}

	public short getNodeType() {
		return DomNode.ELEMENT_NODE;
	}

	public void setAttribute(String name, String value) throws DOMException {
		if (data == null) return;
		
		AttributeEntry iter = data.attributes;
		AttributeEntry iter0 = iter;
		
		while (iter0 != null) {
			if (iter.name.equals(name)) {
				break;
			}
			
			iter = iter0.next;
			iter0 = iter;
		}
		
		// An existing entry keeps its position and only its value is overwritten.
		if (iter0 != null) {
			iter.value = value;
		} else {
			// No entry has this name, so a fresh one is built and registered with the shared
			// AttrRegistry, and the registry's result is stored in spec before the entry is linked
			// in.
			AttributeEntry temp = new AttributeEntry(null, null, 34, name, value);
			temp.spec = AttrRegistry.getInstance().register(temp);
			
			// Both branches leave the new entry at the head of the list.
			if (data.attributes == null) {
				data.attributes = temp;
			} else {
				temp.next = data.attributes;
				data.attributes = temp;	
			}
		}
	}

	public void setAttributeNS(String arg0, String arg1, String arg2)
			throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public Attr getAttributeNodeNS(String arg0, String arg1) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public Attr setAttributeNode(Attr param) throws DOMException {
		if (param == null) return null;
		
		// Only AttrImpl instances carry the AttributeEntry this list links, so any other Attr is
		// refused with WRONG_DOCUMENT_ERR.
		if ( ! (param instanceof AttrImpl)) {
			throw new DOMException (DOMException.WRONG_DOCUMENT_ERR, StringDecoder.decode(""));
		}
		
		Attr added = null;
		AttrImpl temp = (AttrImpl) param;
		String name = temp.entry.name;

		AttributeEntry iterator = data.attributes;
		AttributeEntry iter0 = iterator;
		
		while (iter0 != null) {
			if (iterator.name.equals(name)) {
				break;
			}
			
			iterator = iter0.next;
			iter0 = iterator;
		}		
		
		// When the name is already present, the entry stays in place and only its attr reference
		// is swapped, and the previous getAttr() result is returned; the new AttrImpl's own entry
		// is not linked in.
		if (iter0 != null) {
			added = iterator.getAttr();
			iterator.attr = param;
		} else {
			if (data.attributes == null) {
				data.attributes = temp.entry;
			} else {
				// Prepending overwrites the entry's next link, so whatever it pointed to before is
				// discarded.
				temp.entry.next = data.attributes;
				data.attributes = temp.entry;	
			}			
		}
		// Null when the attribute was newly added rather than replaced.
		return added;
	}

	public boolean hasAttribute(String arg0) {
		return false;
	}

	/**
	 * Does nothing, without throwing, when the node has no data or no entry has the name.
	 */
	public void removeAttribute(String name) throws DOMException {
		if (data == null) return;
		
		AttributeEntry iterator = data.attributes;
		AttributeEntry iter0 = null;
		AttributeEntry iter = iterator;
		
		while (iter != null) {
			if (iterator.name.equals(name)) {
				break;
			}
			
			iter0 = iterator;
			iter = iterator = iterator.next;
		}
	
		if (iter != null) {
			if (iter0 == null) {
				data.attributes = iterator.next;
			} else {
				iter0.next = iterator.next;
			}
		}
	}

	public void removeAttributeNS(String arg0, String arg1)
			throws DOMException {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, StringDecoder.decode(""));
	}

	public Attr getAttributeNode(String name) {
		if (data == null) {
			return null;
		}

		AttributeEntry iterator = data.attributes;
		AttributeEntry iter0 = iterator;

		while (iter0 != null) {
			if (iterator.name.equals(name)) {
				break;
			}

			iterator = iter0.next;
			iter0 = iterator;
		}
		if (iter0 != null) {
			// Returns the entry's Attr view, or null when the name is absent or the node has no
			// data.
			return iterator.getAttr();
		}
		return null;
	}
}
