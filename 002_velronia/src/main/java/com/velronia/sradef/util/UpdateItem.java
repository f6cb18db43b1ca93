/*
 * Holds one update notice: an id, text and a category. The constructor sets the category to
 * NORMAL, so only an explicit setCategory marks an item IMPORTANT.
 */
package com.velronia.sradef.util;

public class UpdateItem {
	private UpdateCategory category;
	private int id;
	private String text;
	
	public String getText() {
		return text;
	}
	
	public void setCategory(UpdateCategory c) {
		this.category = c;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public int getId() {
		return id;
	}
	
	public UpdateCategory getCategory() {
		return category;
	}
	
	public void setId(int a) {
		this.id = a;
	}
	
	public UpdateItem() {
		this.setCategory(UpdateCategory.NORMAL);
	}
}
