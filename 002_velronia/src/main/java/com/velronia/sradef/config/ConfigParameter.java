/*
 * Holds one setting as a name, a string value and a short type code, used when settings are saved
 * and loaded.
 */
package com.velronia.sradef.config;

public class ConfigParameter {

	private String name;
	private String value;
	private short type;

	/**
	 * The codes run from 1 to 4; code 3 equals 1 OR 2, so these work as distinct codes, not flags
	 * to combine.
	 */
	public final static short TYPE_PLAIN 	  	= 0x01; // 0000 0001
	public final static short TYPE_INTEGER	  	= 0x02;	// 0000 0010	
	public final static short TYPE_BOOLEAN		= 0x03;	// 0000 0011
	public final static short TYPE_ENCRYPTED  	= 0x04;	// 0000 0100

	public String getName() {
		return name;
	}
					
	public String getValue() {
		return value;
	}	

	public void setValue( String pValue ) {
		this.value = pValue;
	}
	
	public void setName(  String pName ) {
		this.name = pName;
	}
	
	public void setType( short pType ) {
		type = pType;
	}
	
	public short getType( ) {
		return this.type;
	}
}
