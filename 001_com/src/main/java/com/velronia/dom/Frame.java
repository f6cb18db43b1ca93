/*
 * Links an OwnerDocument head and a label to a parent Frame, so frames can form a chain through
 * parent.
 */
package com.velronia.dom;

public class Frame {
	protected OwnerDocument head;
	protected String label;
	protected Frame parent;
}
