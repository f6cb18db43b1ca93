/*
 * Holds one resolved directory entry: its distinguished and common names, a user id, member names
 * and attached record entries. getRecordValues collects each record's valid mail, skipping nulls.
 * getName prefers an explicit name and otherwise cuts a segment out of the DN.
 */
package com.velronia.ldap;

import java.util.ArrayList;
import java.util.List;

public class LdapResult {

	List<String> members = new ArrayList<String>();
	List<LdapEntry> records = new ArrayList<LdapEntry>();
	String dn;
	String cn;
	String userId;
	String name;
	
	public String getUserId() {
		return userId;
	}

	public List<String> getRecordValues() {
		List<String> returnedValues = new ArrayList<String>();
		for (LdapEntry entry : this.records) {
			String validMail = entry.getValidMail();
			if (validMail != null) {
				returnedValues.add(validMail);
			}
		}
		return returnedValues;
	}
	
	public String getName() {
		if (name != null) {
			return name;
		}
		// Takes the text after the first occurrence of one marker and before the first occurrence
		// of another. This requires a non-null DN that contains both markers in that order.
		return dn.substring(dn.indexOf(unnamed.A.j("")) + 1, dn.indexOf(unnamed.A.j("")));
	}

	public void setDn(String dn) {
		this.dn = dn;
	}
	public String getCn() {
		return cn;
	}
	@Override
	public String toString() {
		return getName();
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getDn() {
		return dn;
	}

}
