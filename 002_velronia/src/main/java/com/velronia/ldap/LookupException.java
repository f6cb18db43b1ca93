/*
 * Checked exception carrying an optional message and no other state.
 */
package com.velronia.ldap;

public class LookupException extends Exception {

  public LookupException(String message) {
    super(message);
  }

  public LookupException() {
    super();
  }

}
