package com.velronia.ldap;

import com.velronia.mail.filter.EmailValidator;

import java.util.HashSet;
import java.util.Vector;

import unnamed.StringDecoder;

/**************************************************************************************************
 * Represents an entry from the directory.
 *
 **************************************************************************************************/
 public class LdapEntry {

   String displayName;
   String  mail, givenName;
   boolean personFlag;

   String uid;

   HashSet<String> mails;

   Vector<String> attributes = new Vector<String> ();
   Vector<String> aliases;

        /**
         * Constructs an empty entry.
         */
        public LdapEntry () {
          aliases =   new Vector<String>();
          mails   = new HashSet<String>();
        }

        /**
         * Returns the array of alternate e-mails.
         */
        public Object[] getMailArray() {
          return mails.toArray();
        }
        /**
         * Returns true for person entries (i.e., users). False otherwise.
         */
        public boolean isPersonFlag() {
          return personFlag;
        }

        /**
         * Returns the primary e-mail of the entry.
         */
        public String getMail() {
          return mail;
        }

        /**
         * Sets the first name for the entry.
         */
        public void setGivenName (String givenName) {
        this.givenName =   givenName;
      }

        /**
         * Adds an alias for the entry.
         */
        public void addAlias (String alias) {
          aliases.add(alias);
        }

        /**
         * Returns the full name for the entry.
         */
        public String getDisplayName () {
          return displayName;
        }

        /**
         * Returns the list of additional properties associated with the entry.
         */
        public Vector<String> getAttributes() {
          return attributes;
        }

        /**
         * Returns the first name for the entry.
         */
        public String getGivenName() {
          return givenName;
        }


        /**
         * Adds an alternate e-mail for the entry.
         */
        public void addMail (String street) {
          mails.add(street);
        }

        /**
         * Sets the full name for the entry.
         * @param displayName The full name.
         */
        public void setDisplayName (String displayName) {
          this.displayName   = displayName;
        }

       /**
        * Returns the uid of the entry.
        */
        public String toString () {
           return this.uid;
        }

        /**
         * Sets the uid of the entry.
         */
        public void setUid (String uid) {
        this.uid   = uid;
      }
        /**
         * Returns the uid of the entry.
         */
        public String getUid () {
         return uid;
      }

        /**
         * Adds a generic attribute to the set; one particular value marks the entry as a person.
         * @param attribute The attribute.
         */
        public void addAttribute (String attribute) {
          if(attribute.equalsIgnoreCase(StringDecoder.decode("")))
             personFlag =   true;
          attributes.add(attribute);
        }

        /**
         * Returns the list of aliases.
         */
        public Vector<String> getAliases () {
          return aliases;
        }

        /**
         * Lower-cases the first name and returns the part of it that lies between two markers,
         * or null if the first marker is missing.
         */
        public String extractSegment () {
        	givenName =   givenName.toLowerCase();
          int point =
           givenName.indexOf(StringDecoder.decode(""));
          String domain =
            null;
          if(point >= 0)
            domain =
             givenName.substring(
              givenName.indexOf(StringDecoder.decode(""))+3,
              	givenName.indexOf(StringDecoder.decode(""),
                 givenName.indexOf(StringDecoder.decode(""))+3));
           return
              domain;
        }

        /**
         * Sets the primary e-mail.
         * @param mail The e-mail.
         */
        public void setMail(String mail) {
           this.mail   = mail;
       }

       /**
        * Returns the first valid e-mail.
        * @return A valid e-mail or null.
        */
       public String getValidMail() {
          //======================================================================
          // First mail
          if(EmailValidator.isValid(mail))  return mail;
          //======================================================================
          // Look for a valid mail address
          for(Object test : this.getMailArray()) {
             if(test != null && EmailValidator.isValid(test.toString()))
                return test.toString();
          }
          return null;
       }


}// end of class LdapEntry
