/*
 * Carries a status notification from a source object in one of two forms. One form is a numeric
 * code with a detail text. The other is a named status with a label and a detail, where the code
 * is fixed at 0. The named flag records which constructor built the event, and isUnnamed is its
 * negation.
 */
package com.velronia.dns;

import java.util.EventObject;

public class StatusEvent extends EventObject {
	private int code; 
	private boolean named;
	private String	label;
	private String detail;
	

	public boolean isNamed() {
		return named;
	}
	
	
	public String getLabel() {
		return  label;
	}
	
	
	public StatusEvent(Object p_source, int p_code, String p_description) {
		super(p_source);
		code = p_code;
		detail = p_description;
		named = false;
		label = null;
	}


	public int getCode() {
		return code;
		
	}
	
	public boolean isUnnamed() {
		return isNamed() == false;
	}
	
	public String getDetail() {
		return detail;
	}


	public StatusEvent(Object p_source, String p_name, String p_status) {
		super(p_source);
		code = 0;
		detail = p_status;
		named = true;
		label = p_name;
	}
}
