/*
 * Supplies JavaMail with credentials fixed at construction, answering each authentication request
 * with them.
 */
package com.velronia.mail.attach;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/** Supplies a fixed user name and password for mail authentication */
class CredentialsAuthenticator extends Authenticator {
  
  /**
   * Package-visible and not final, so same-package code can change them and the next
   * authentication request uses the new values.
   */
  String username;
  String password;
  
  public CredentialsAuthenticator(String username, String password) {
    super();
    this.username = username;
    this.password = password;
  }

  public PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(username, password);
  }
  
}
