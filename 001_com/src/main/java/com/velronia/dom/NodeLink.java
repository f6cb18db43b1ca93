/*
 * Singly linked entry tying a name to a NodeSpec and a NodeRef element, chained through next.
 */
package com.velronia.dom;

public class NodeLink {
	protected NodeSpec info;
	protected String name;
	protected NodeRef element;
	protected NodeLink next;
}
