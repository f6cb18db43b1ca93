/*
 * Mutable holder that pairs a String key with a value of any type and renders both, framed by
 * StringDecoder text, in toString.
 */
package com.velronia.util;

import unnamed.StringDecoder;

/**
 * Simple utility to store name value pairs
 * 
 */
class NameValuePair {
	NameValuePair (String key, Object value){
		this.key = key;
		this.value = value;
	}
	
	@Override
	public String toString (){
		// value.toString() is called directly, so a null value throws NullPointerException here.
		return new StringBuilder(StringDecoder.decode("")).append(key)
			.append(StringDecoder.decode("")).append(value.toString()).toString();
	}
	
	private Object value;
	Object getValue() {
		return value;
	}
	void setValue(Object v) {
		this.value = v;
	}
	private String key;
	String getKey() {
		return key;
	}
	void setKey(String v) {
		this.key = v;
	}
}
