/*
 * Mutable holder for one mail's subject, sender, recipient and raw body bytes, with no validation;
 * every field starts null, and the body array is stored and returned as the same reference.
 */
package com.velronia.mail.filter;

public class MailDetails
{
	private String subject;
	private String sender;
	private String recipient;
	private byte[] body;
	
	
	public String getRecipient()
	{
		return recipient;
	}
	
	public String getSubject()
	{
		return subject;
	}

	public void setRecipient( String recipient )
	{
		this.recipient = recipient;
	}

	public String getSender()
	{
		return sender;
	}

	public void setBody( byte[] body )
	{
		this.body = body;
	}

	public void setSubject( String subject )
	{
		this.subject = subject;
	}

	public byte[] getBody()
	{
		return body;
	}

	public void setSender( String sender )
	{
		this.sender = sender;
	}

}
