/*
 * Singly linked entry holding a namespace, name and value. Passing the current head as next lets a
 * caller prepend entries to a chain.
 */
package com.velronia.dom;

public class NameEntry {
	protected String value;
	protected String name;
	protected NameEntry next;
	protected String namespace;
	

    public NameEntry( String namespace, String name, String value, NameEntry next ) {
        this.namespace  = namespace;
        this.name   	= name;
        this.value  	= value;
        this.next   	= next;
    }
}
