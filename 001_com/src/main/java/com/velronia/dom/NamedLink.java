package com.velronia.dom;

// A name/value pair linked to a parent link.
public class NamedLink {

    protected String name;
    protected String value;
    protected NamedLink parent;

    public NamedLink(String s, String n, NamedLink p) {
	name = s;
	value = n;
	parent = p;
    }
}
