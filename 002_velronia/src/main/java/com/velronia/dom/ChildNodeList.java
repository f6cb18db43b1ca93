/*
 * Presents the children of one DocumentData as a DOM NodeList by walking its firstChild and
 * nextSibling links on every call. Nothing is cached, so each call reflects the current links and
 * costs time in proportion to the position it reaches.
 */
package com.velronia.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChildNodeList implements NodeList {

	private DocumentData owner;
	
	public int getLength() {

		if (owner == null) {
			return 0;
		}

		DocumentData iter = owner.firstChild;
		DocumentData iter0 = iter;
		int i = 0;
		while (iter != null) {
			i++;
			iter = iter0.nextSibling;
			iter0 = iter;
		}
		return i;
	}
	
	protected ChildNodeList (DocumentData data) {
		this.owner = data;
	}

	public Node item(int index) {
		if (owner == null) {
			return null;
		}

		DocumentData iter = owner.firstChild;
		DocumentData iter0 = iter;
		int i = 0;
		while (iter != null && i < index) {
			i++;
			iter = iter0.nextSibling;
			iter0 = iter;
		}
		// An index past the last child ends the walk on null, so null is returned.
		if (iter0 != null) {
			return iter0.getNode();
		}
		return null;
	}
}
