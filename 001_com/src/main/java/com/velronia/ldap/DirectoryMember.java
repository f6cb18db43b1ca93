/*
 * Plain holder of a member's name and DN; toString yields the name.
 */
package com.velronia.ldap;

public class DirectoryMember {
   private String name, dn;

   public String getName() { return name; }
   public void setDn(String dn) { this.dn = dn; }
   public void setName(String s) { name = s; }
   public String getDn() { return dn; }
   public String toString() { return name; }

}
