/*
 * Holds one cached text lookup for TextLookup's cache: the key plus three parts, unescaped once in
 * the constructor. joinParts and getKey both emit the parts in reverse order (third, second,
 * first), while getValue returns the bare key.
 */
package com.velronia.sradef.util;

import com.velronia.util.FileUtils2;
import com.velronia.util.Named;

import unnamed.StringDecoder;

class CachedLookup implements Named{
	final TextLookup owner;
	String key;
	String first;
	String second;
	String third;
	
	public String joinParts() {
		return third + StringDecoder.decode("") + second + StringDecoder.decode("") + first;
	}
	
	CachedLookup(TextLookup owner, String key, String parta, String partb, String partc) {
		this.owner = owner;
		this.key = key;
		this.first = FileUtils2.unescape(parta);
		this.second = FileUtils2.unescape(partb);
		this.third = FileUtils2.unescape(partc);
	}
	
	@Override
	public String getKey() {
		return key + StringDecoder.decode("") + third + StringDecoder.decode("") + second + StringDecoder.decode("") + first;
	}
	
	@Override
	public String getValue() {
		return key;
	}
}
