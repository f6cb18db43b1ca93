/*
 * Pairs a name with a count, one per template-name prefix.
 */
package com.velronia.sradef.cache;

public class TemplateGroup {
	private String name;
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int i) {
		count = i;
	}
}
