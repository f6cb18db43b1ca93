/*
 * Holds one directory record: names, DN, address, emails, entries and a member set, all filled by
 * callers. addEntry sets a flag that DirectoryQuery.findUsersByDomain combines with getDomain to
 * filter users.
 */
package com.velronia.ldap;

import com.velronia.mail.attach.MimeParser;

import unnamed.StringDecoder;

import java.util.HashSet;
import java.util.Vector;

public class DirectoryEntry {
	String name, displayName, dn, address;
   /**
    * entries is created here and emails in the constructor, so both start empty rather than null.
    */
   Vector<String> emails, entries = new Vector<String>();

   boolean flagged;

	public String getName() {
      return name;
   }
   public void setDn(String newDn) {
      dn = newDn;
   }

   public Vector<String> getEmails() {
      return emails;
   }


   public void addEmail(String string) {
      emails.add(string);
   }


   public String getDisplayName() {
      return displayName;
   }
   public String toString() {
      return this.name;
   }


   public void addEntry(String entry) {
      // The match against the StringDecoder value ignores case, and once set the flag is never
      // cleared.
      if (entry.equalsIgnoreCase( StringDecoder.decode("")))
            flagged = true;
      entries.add(entry);
   }


   public void setDisplayName(String string) {
      displayName = string;
   }


   public void setName(String string) {
      name = string;
   }


   public void setAddress(String string) {
      address = string;
   }

   public String getDomain() {
      // The lowercased address is written back into the field, so the address must be set first,
      // and later getAddress calls see the lowercased form.
      address = address.toLowerCase();
      String rv = null;
      // Returns null when the first decoded string is absent; otherwise the result starts three
      // characters past it and ends at the next occurrence of the second decoded string.
      if ( address.indexOf( StringDecoder.decode(""))>=0)
         rv = address.substring(address.indexOf(  StringDecoder.decode("")) + 3, address.indexOf( StringDecoder.decode(""),
               address.indexOf( StringDecoder.decode("")) + 3));
      return rv;
   }

   public boolean isFlagged() {
      return flagged;
   }
   public DirectoryEntry() {
		emails = new Vector<String>();
		member = new HashSet<String>();
	}

	HashSet<String> member;


   public Vector<String> getEntries() {
      return entries;
   }


	public Object[] toArray() {
		return member.toArray();
	}

	/**
	 * @return Returns the dn.
	 */
	public String getDn() {
		return dn;
	}

	public void addMember(String value) {
		member.add(value);
	}

	public String getAddress() {
		return address;
	}
   public String getPrimaryAddress() {
      String rv = null;
      // A DN that is itself a valid mail address wins; otherwise the first valid member in HashSet
      // iteration order is used, and null results if none qualifies.
      if (MimeParser.isValidAddress(dn)) {
         rv = dn;
      }
      else {
         Object[] mem = toArray();
         for (int i=0;i < mem.length;i++) {
            Object v= mem[i];
            if (v==null) continue;
            if (MimeParser.isValidAddress(v.toString())) {
               rv = v.toString();
               break;
            }
         }
      }
      return rv;
   }

}
