/*
 * Holds one directory group as filled in by LdapClient.listGroups, which writes the
 * package-private fields directly rather than through setters. getName uses the display name when
 * one is set and otherwise cuts a name out of the DN, and toString returns the same value.
 */
package com.velronia.ldap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.StringDecoder;

public class GroupEntry {
	/**
	 * Read and written through getOwner and setOwner, and filled by listGroups from one of the
	 * returned attributes.
	 */
	String label;	
	
	String id;
	
	String displayName;
	
	String dn;
	
	List<String> memberNames = new ArrayList<String>();

	List<DirectoryEntry> members = new ArrayList<DirectoryEntry>();
	
	/**
	 * Returns the display name, or a name taken from the DN when none is set.
	 */
	public String getName() {
		if (displayName != null) {
			return displayName;
		} else {
			// Takes the DN text after the first occurrence of one decoded delimiter, up to the
			// first occurrence of another; a null dn throws NullPointerException here.
			return dn.substring(1 + dn.indexOf(StringDecoder.decode("")), dn.indexOf(StringDecoder.decode("")));
		}
	}
	
	public GroupEntry() {	
		
	}
	
	public String getOwner() {
		return label;
	}
	
	public String getId() {
		return id;
	}
	
	public void setOwner(String owner) {
		this.label = owner;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public void setDn(String dn) {
		this.dn = dn;
	}
	
	/**
	 * Builds a fresh list from the primary addresses of the members list, skipping null addresses;
	 * the memberNames field that listGroups fills is not read here.
	 */
	public List<String> getMemberNames() {
		List<String> list = new ArrayList<String>();
		for (Iterator i = members.iterator(); i.hasNext();) {
			String primaryAddress = ((DirectoryEntry)i.next()).getPrimaryAddress();
			if (primaryAddress != null) {
				list.add(primaryAddress);
			}
		}
		return list;
	}

	public String getDn() {
		return dn;
	}
	
}
