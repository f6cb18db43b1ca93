/*
 * Checked exception raised by directory connection and search code, with an optional message.
 */
package com.velronia.ldap;

public class DirectoryException extends Exception {
  public DirectoryException() {
  }
  public DirectoryException(String string) {
    super(string);
  }
}
