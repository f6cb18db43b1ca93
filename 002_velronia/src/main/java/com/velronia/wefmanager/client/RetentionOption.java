/*
 * Combo box item that pairs a display label, returned by toString, with a day count that
 * OptionsDialog reads directly.
 */
package com.velronia.wefmanager.client;

class RetentionOption {
	
	private String label;
	int  days;
	final OptionsDialog owner;
	
	@Override
	public String toString () {
		return label;
	}
	
	RetentionOption (OptionsDialog owner, String label, int days) {
		this.owner = owner;
		this.label = label;
		this.days = days;
	}
}
