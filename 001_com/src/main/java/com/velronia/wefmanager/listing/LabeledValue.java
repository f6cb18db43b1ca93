/*
 * Holds a public label/value pair ordered by label alone, so pairs with equal labels compare as 0
 * even when their values differ.
 */
package com.velronia.wefmanager.listing;

import unnamed.StringDecoder;

public class LabeledValue implements Comparable<LabeledValue> {

	public String label;
	public String value;
	public int compareTo(LabeledValue o) {
		return this.label.compareTo(o.label);
	}
	
	public String getKey() {
		StringBuilder b = new StringBuilder ();
		b.append(label).append(StringDecoder.decode("")).append(value).append(StringDecoder.decode("")); 
		return b.toString();
	}
	
}
