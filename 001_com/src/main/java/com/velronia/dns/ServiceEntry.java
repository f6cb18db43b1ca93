/*
 * Represents one service record with a name, a numeric order, a value, a description and an
 * enabled flag. A record can be built directly from its fields, from a space-separated line, or by
 * parse on a comma-separated line. Entries sort by order alone through compareTo, and toLine
 * writes the fields back out joined by decoded separators.
 */
package com.velronia.dns;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import unnamed.StringDecoder;

public class ServiceEntry implements Comparable<ServiceEntry> {
	private boolean enabled = false;
	private String name, value, description;
	private int order;

	public String getValue() {
		return value;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public ServiceEntry() {
		super();
	}

	public String toString() {
		if (description == null) {
			return "";
		}
		return description;
	}

	public void setValue(String p_value) {
		this.value = p_value;
	}


	/**
	 * Sorts ascending by order only. For example, this.order 2 compared with another entry's 5
	 * returns -1, so 2 comes first. Equal orders return 0 even when names or values differ.
	 */
	public int compareTo(ServiceEntry p_arg0) {
		ServiceEntry w_other = p_arg0;
		if (w_other.order < this.order) {
			return +1;
		}
		if (w_other.order > this.order) {
			return -1;
		}

		return 0;
	}

	public void setEnabled(boolean p_enabled) {
		this.enabled = p_enabled;
	}

	public void setName(String p_label) {
		this.name = p_label;
	}


	public void setDescription(String p_description) {
		this.description = p_description;
	}


	public String getDescription() {
		return description;
	}
	
	public ServiceEntry(int p_order, String p_defaultService, String p_consortiumDomains, String p_service) {
		this.order = p_order;
		this.name = p_defaultService;
		this.value = p_consortiumDomains;
		this.description = p_service;
	}

	
	/**
	 * Parses the given line and creates a ServiceEntry. The order and the
	 * value are read from the first two space separated tokens.
	 * 
	 * @param p_line - Text in the correct format
	 * @throws ConfigException
	 */
	public ServiceEntry( String p_line ) throws ConfigException {
		// Null or empty input is rejected before tokenizing. The -1 passed to toInt is the same
		// value checked as failure, so any first token that yields -1 is rejected.
		if( p_line == null || p_line.isEmpty() ) {
			throw new ConfigException( StringDecoder.m("") );
		}
		
		Tokenizer tk = new Tokenizer( p_line, ' ', false );
		order = FileUtils2.toInt( tk.getToken( 0 ), -1 );
		if( order == -1 ) {
			throw new ConfigException( StringDecoder.m("") );
		}
		// This constructor sets only order and value. name and description stay null, so toString
		// returns an empty string, and enabled stays false.
		value = tk.getToken( 1 );
	}
	
	
	public String toLine() {
		// The fields are concatenated as name, order, value, description, and a null field appears
		// as the text null.
		return name + StringDecoder.m("") + order + StringDecoder.m("") + value + StringDecoder.m("") + description;
	}


	public void setOrder(int p_order) {
		this.order = p_order;		
	}
	
	
	public String getName() {
		return name;
	}
	
	
	/**
	 * When value ends with the decoded suffix, exactly one final character is removed. A null
	 * value returns null, and any other value returns unchanged.
	 */
	public String getTrimmedValue() {
		if( value == null ) {
			return null;
		}
		if( value.endsWith(StringDecoder.m(""))) {
			return value.substring(0, value.length() - 1 );
		} else {
			return value;
		}
	}
	
	
	/**
	 * Needs at least four comma tokens, read as name, order, value and description, and ignores
	 * any extra tokens. name is assigned before the order check, so a false return can still leave
	 * name changed.
	 */
	public boolean parse( String p_line ) {
		Tokenizer tk = new Tokenizer( p_line, ',', true );
		if( tk.getTokenCount() < 4 ) {
			return false;
		}

		name = tk.getToken( 0 );
		order = tk.getInt(1, -1 );
		if( order == -1 ) {
			return false;
		}
		value = tk.getToken( 2 );
		description = tk.getToken( 3 );
		return true;
	}

	public int getOrder() {
		return order;
	}
}
