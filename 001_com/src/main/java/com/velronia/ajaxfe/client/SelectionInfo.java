/*
 * Serializable holder of a flag, a single value and an array of items. setItems keeps the caller's
 * array and getItems returns that same reference, so both sides see any change to it.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class SelectionInfo implements Serializable {

	private boolean multiple;
	private String value;
	private String[] items;

	public void setValue(String value) {
		this.value = value;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public String getValue() {
		return value;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public String[] getItems() {
		return items;
	}



}
