package com.velronia.wefmanager.model;

import unnamed.StringDecoder;

/**
 * A class to store composite keys. 'primaryKey' is the first part and 'secondaryKey' is the second part.
 *
 */
public class CompositeKey implements Comparable<CompositeKey> {
	
	public String primaryKey;
	public String secondaryKey;
	
	public String toCompositeKey() {
		return primaryKey+StringDecoder.decode("")+secondaryKey+StringDecoder.decode("");
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(CompositeKey compositeKey) {
		return this.primaryKey.compareTo(compositeKey.primaryKey);
	}	
}
