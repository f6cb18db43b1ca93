/*
 * Directory provider that inherits all of LdapDirectory's behaviour and adds no members.
 */
package com.velronia.ldap;

public class DefaultLdapProvider extends LdapDirectory {
}
