/*
 * Serializable bean holding a share label and two switches, password protection and expiry, each
 * with a plain getter and setter and no validation.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

public class ShareOptions implements Serializable
{
	private String label;
	private boolean passwordProtected;
	private boolean expiring;
	
	public boolean isPasswordProtected() {return passwordProtected;}
	public void setExpiring(boolean expiring) {this.expiring = expiring; }
	public String getLabel()	{	return label; }
	public void setPasswordProtected(boolean passwordProtected) {	this.passwordProtected = passwordProtected; }
	public void setLabel(String label) { this.label = label; }
	public boolean isExpiring() { return expiring; }

}
