/*
 * Pairs a display label and a value with a position in a list; the index is 0 when not given.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * A value plus its index/position in a list
 */
public class IndexedValue implements Serializable {
	private String label;
	private String value;
	private int index = 0;
	
	public int getIndex() {
		return index;
	}
	/**
	 * GWT RPC serialization requires a no-argument constructor.
	 */
	public IndexedValue() { }
	
	public void setLabel(String value) {
		this.label = value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The arguments come in index, label, value order, which differs from the field order.
	 */
	public IndexedValue(int index, String label, String value) {
		this.label = label;
		this.value = value;
		this.index = index;
	}

}
