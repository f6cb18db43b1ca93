package com.velronia.dom;

/**
 * An attribute as it stands on a node: the name it was written with.
 */
public class NodeRef {

	protected String name;
}
