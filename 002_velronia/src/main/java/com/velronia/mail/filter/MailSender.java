/*
 * Declares two ways to send one mail, each returning a boolean and able to throw
 * ErrorCodeException: one with a sender and SMTP options, one with cc, bcc and an HTML flag.
 */
package com.velronia.mail.filter;

import com.velronia.core.exceptions.ErrorCodeException;

public interface MailSender
{

	public boolean sendMessage( String from, String to, String subject, String body, String authenticateUser, boolean useSecureSMTP ) throws ErrorCodeException;

	public boolean send( String to, String cc, String bcc, String subject, String body, boolean isHtml ) throws ErrorCodeException;

}
