package com.velronia.ldap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LdapEntry2
{
	String	cn;
	String title;
	String location;
	String description;
	HashSet<String> values = new HashSet<String>();
	List<String> groups;
	String department;
	String phone;
	String name;
	String mail;
	
	String uid;
	
	
	public void setPhone( String phone){
		this.phone = phone;
	}
	
	
	public void setUid( String uid ){
		this.uid = uid;
	}
	
	
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	
	
	/**
	 * Does nothing with the given value.
	 * @param attributeName
	 */
	public void setUnused( String attributeName ){
		
	}
	
	public void setCn( String common )
	{
		this.cn = common;
	}
	
	
	public void addValue( String sValue )
	{
		this.values.add( sValue );
	}

	
   
   public void setMail(String mail) {
		this.mail = mail;
   } 
	
	
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}


	public void setName( String name ){
		this.name = name;
	}
	
	public String getLocation(){
	   return location;
	}
	
	public void setDepartment (String department) {
		this.department = department;
	}
	
	public Object[] toArray(){
		return this.values.toArray();
	}


	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}


	/**
	 * @return the department
	 */
	public String getDepartment() {
		return department;
	}


	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}


	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	String displayName;
	
	
	
	/**
	 * @return the groups
	 */
	public List<String> getGroups() {
		return groups;
	}


	@Override
	public String toString(){
	    return title;
      }
	
	
      /**
       * @param location the location to set
       */
      public void setLocation(String location) {
          this.location = location;
      }


      /**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * @return the cn
	 */
	public String getCn() {
		return cn;
	}


	
	/**
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}


	
	/**
	 * @param string the description to set
	 */
	public void setDescription(String string) {
		this.description = string;
	}


	public void addGroup(String group) {
		if( this.groups == null ){
			this.groups = new ArrayList<String>();
		}
		groups.add(group);
	}


	
}
