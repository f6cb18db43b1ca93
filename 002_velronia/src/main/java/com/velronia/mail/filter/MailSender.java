package com.velronia.mail.filter;

import com.velronia.core.exceptions.ErrorCodeException;

public interface MailSender
{

	public boolean sendMessage( String from, String to, String subject, String body, String authenticateUser, boolean useSecureSMTP ) throws ErrorCodeException;

}
