/*
 * Hands JavaMail a fixed user name and password: the constructor stores both, and
 * getPasswordAuthentication wraps them in a new PasswordAuthentication each time the session asks
 * for credentials.
 */
package com.velronia.mail.filter;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/** Authenticator that supplies a fixed user name and password.
 */
class SimpleAuthenticator extends Authenticator {
    //--------------------------------------------------------------------------
    String username, password;

    //--------------------------------------------------------------------------
    public SimpleAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    //--------------------------------------------------------------------------
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
