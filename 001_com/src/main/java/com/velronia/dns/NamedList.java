/*
 * Holds a name with a list of string items kept in insertion order, plus optional source and label
 * text. toString returns only the name.
 */
package com.velronia.dns;

import java.util.ArrayList;
import java.util.List;

public class NamedList {

	private List<String> items;
	private String name, source, label;
	
	
	public String getName() {
		return name;
	}
	
	
	public void setLabel(String p_label) {
		label = p_label;
	}
	
	
	public NamedList( String p_name ) {
		super();
		name = p_name;
		source = null;
		items = new ArrayList<String>(10);
	}

	
	/**
	 * Returns null instead of an empty list when no items have been added. Otherwise it returns
	 * the backing list itself, so changes made to it by the caller alter this object.
	 */
	public List<String> getItems() {
		if( items.size() == 0 )
			return null;
		return items;
	}

	public void setSource(String p_consortium) {
		source = p_consortium;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String toString() {
		return name;
	}


	public String getSource() {
		return source;
	}


	public void addItem(String p_item) {
		items.add( p_item );
	}
}
