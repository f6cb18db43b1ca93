/*
 * Pairs a label with an integer type code and maps the code to a display prefix and a description.
 * getPrefix and describe test the same three constants in the same order; any other code,
 * including TYPE_ZERO, takes the final branch.
 */
package com.velronia.wefmanager.model;

import unnamed.StringDecoder;

public class ConnectionType {
	
	public static final int TYPE_ZERO = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	private String label;
	private int typeCode;

	public String describe() {
		if (typeCode == TYPE_ONE) {
			// describe places getPrefix between fixed decoded texts chosen by the same code, so
			// each code's prefix and wording always match.
			return StringDecoder.decode("") + getPrefix() + StringDecoder.decode("");
		} else if (typeCode == TYPE_TWO) {
			return StringDecoder.decode("") + getPrefix() + StringDecoder.decode("");
		} else if (typeCode == TYPE_THREE) {
			return StringDecoder.decode("") + getPrefix() + StringDecoder.decode("");
		} else {
			return StringDecoder.decode("") + getPrefix() + StringDecoder.decode("");
		}
	}
	
	public String getPrefix() {
		if (typeCode == TYPE_ONE) {
			return StringDecoder.decode("");
		} else if (typeCode == TYPE_TWO) {
			return StringDecoder.decode("");
		} else if (typeCode == TYPE_THREE) {
			return StringDecoder.decode("");
		} else {
			// Codes other than one to three get an empty prefix, so the default description holds
			// only its fixed texts.
			return "";
		}
	}
	
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	public int getTypeCode() {
		return typeCode;
	}
	public ConnectionType(String label, int typeCode) {
		this.label = label;
		this.typeCode = typeCode;
	}
	
	
	
}
