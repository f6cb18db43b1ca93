/*
 * UsageRecord with an added enabled flag, false until setEnabled is called.
 */
package com.velronia.util;

public class FlaggedEntry extends UsageRecord {
	private boolean enabled;

	public boolean isEnabled() {
	    return this.enabled;
	}

	public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	}
	
	public FlaggedEntry( int c, long s ) {
		super( c, s );
	}
}
