package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * A menu of status codes sent to the client: its root name and its entries.
 */
public class MenuConfig implements Serializable {

	private String root;
	private int itemCount;
	private boolean expanded;
	private StatusMessage[] items;
	private boolean passwordRequired;

	public void setRoot(String root) {
		this.root = root;
	}

	public String getRoot() {
		return root;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setItems(StatusMessage[] items) {
		this.items = items;
	}

	public StatusMessage[] getItems() {
		return items;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}
}
