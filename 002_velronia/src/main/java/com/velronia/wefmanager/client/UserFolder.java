/*
 * Holds a user's folder settings, an enabled flag, a read-only flag and a username, and shows the
 * username as its display text.
 */
package com.velronia.wefmanager.client;

public class UserFolder {

	private boolean enabled, readOnly;
	private String username;
	
	//-----------------------------------------------------------------------  Property Values
	
	public void setEnabled(boolean enabled){ this.enabled = enabled; }
	public boolean isEnabled() { return enabled; }
	public void setUsername(String userName) {this.username = userName; }
	public String getUsername(){ return username; }
	public boolean isReadOnly() { return readOnly; }
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	
	//-----------------------------------------------------------------------  Methods

	/**
	 * Shows the home folder label in place of the home folder placeholder name.
	 */
    public String toString() { return toDisplayName(username); }
    
    public final static String HOME_FOLDER_LABEL = "Home Folder";
    
    /**
     * The one placeholder name maps to HOME_FOLDER_LABEL; any other name, including null, is
     * returned unchanged.
     */
    public static String toDisplayName(String s) {
        // The comparison is case-sensitive, so other spellings of the placeholder pass through as
        // they are.
        if(s != null && s.equals("SYNAMAN_USER_HOME") )  
            return HOME_FOLDER_LABEL;        
        return s;
    }	    	
}
