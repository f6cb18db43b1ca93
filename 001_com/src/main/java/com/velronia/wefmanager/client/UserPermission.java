/*
 * Records one user's read and write rights, displaying a fixed marker user name as the home-folder
 * label.
 */
package com.velronia.wefmanager.client;

public class UserPermission {
	private boolean writable, readable;
	public static final String HOME_FOLDER_LABEL = "Home Folder";
	private String userName;
	
	public void setWritable(boolean writable) {
		this.writable = writable;
	}
	public void setReadable(boolean readable) {
		this.readable = readable;
	}
	/**
	 * Exact, case-sensitive match on the marker; any other name, including null, is returned
	 * unchanged.
	 */
	public static String displayName(String un) {
		if (un != null && un.equals("SYNAMAN_USER_HOME"))
			return HOME_FOLDER_LABEL;
		return un;
		
	}
	public String toString() {
		return displayName(userName);
	}
	public String getUserName() {
		return userName;
	}
	public boolean isWritable() {
		return writable;
		}
	public boolean isReadable() {
		return readable;
		}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
