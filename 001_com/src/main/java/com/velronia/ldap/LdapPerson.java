/*
 * Holds the attributes of one directory person in package-visible fields with getters and setters.
 * It also keeps a group list that is created when first needed and a set of roles.
 */
package com.velronia.ldap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LdapPerson {
	/**
	 * Because this is a set, adding the same role twice keeps one copy, and getRoles returns roles
	 * in no defined order.
	 */
	HashSet<String> roles = new HashSet<String>();

	public String getSurname() {
		return surname;
	}

	public String getDepartment() {
		return department;
	}

	public String getTitle() {
		return title;
	}

	String alternateEmail;

	String distinguishedName;
	String surname;
	String mail;
	String givenName;
	String location;
	String department;
	String title;
	String fullName;
	List<String> groups;
	String uid;
	

	public String getGivenName() {
		return givenName;
	}

	public String getMail() {
		return mail;
	}

	public String getLocation() {
		return location;
	}

	public String getAlternateEmail() {
		return alternateEmail;
	}

	@Override
	public String toString() {
		// Returns null until setDistinguishedName has been called.
		return distinguishedName;
	}

	public String getUid() {
		return uid;
	}

	public void setManager(String manager) {
	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	public void addGroup(String group) {
		// The list is created on the first add, so getGroups returns null for a person with no
		// groups.
		if (groups == null) {
			groups = new ArrayList<String>();
		}
		groups.add(group);
	}
	
	public Object[] getRoles() {
		// toArray returns a new array each time, so changing that array leaves the roles
		// unchanged.
		return roles.toArray();
	}
	
	public void addRole(String role) {
		roles.add(role);
	}
	
	public void setUid(String value) {
		uid = value;
	}

	public void setTitle(String value) {
		title = value;
	}

	public void setGivenName(String value) {
		givenName = value;
	}

	public void setAlternateEmail(String value) {
		this.alternateEmail = value;
	}

	public void setSurname(String value) {
		surname = value;
	}

	public void setFullName(String value) {
		fullName = value;
	}


	public void setDepartment(String value) {
		this.department = value;
	}


	public void setMail(String value) {
		mail = value;
	}

	public void setLocation(String value) {
		location = value;
	}

	public void setDistinguishedName(String value) {
		distinguishedName = value;
	}

	public List<String> getGroups() {
		return groups;
	}

	public String getFullName() {
		return fullName;
	}
}
