/*
 * Plain holder of message-level data: content type, charset, subject, message id, sender, reply
 * and return addresses, recipients and an attachment flag, each read and written through its
 * accessor.
 */
package com.velronia.mail.filter;

import java.util.List;

public class MessageInfo 
{
	
	private String				contentType;
	/**
	 * Package-private, so code in this package can set it directly as well as through
	 * setHasAttachments.
	 */
	boolean						hasAttachments;
	private List<MailDetails>	recipients;
	private String				charset;
	private String 				messageId;
	private String 				subject;
	private String 				sender;
	private String 				replyTo;
	private String returnPath;

	
	public String getSubject() 
	{
		return subject;
	}
	
	
	public void setSender(String sender) 
	{
		this.sender = sender;
	}
	public void setReturnPath(String returnPath) 
	{
		this.returnPath = returnPath;
	}
	public void setReplyTo(String replyTo) 
	{
		this.replyTo = replyTo;
	}
	public void setRecipients(List<MailDetails> recipients) 
	{
		// Keeps the caller's list itself, so later changes to that list show through
		// getRecipients.
		this.recipients = recipients;
	}
	public void setMessageId(String messageId) 
	{
		this.messageId = messageId;
	}
	public boolean isHasAttachments() 
	{
		return hasAttachments;
	}
	public String getContentType() 
	{
		return contentType;
	}
	public void setContentType(String contentType) 
	{
		this.contentType = contentType;
	}
	public List<MailDetails> getRecipients() 
	{
		return recipients;
	}
	public void setHasAttachments(boolean hasAttachments) 
	{
		this.hasAttachments = hasAttachments;
	}
	public void setSubject(String subject) 
	{
		this.subject = subject;
	}
	public String getCharset() 
	{
		return charset;
	}
	public String getSender() 
	{
		return sender;
	}
	public void setCharset(String charset) 
	{
		this.charset = charset;
	}
	public String getMessageId() 
	{
		return messageId;
	}


	public String getReplyTo() {
		return replyTo;
	}


	public String getReturnPath() 
	{
		return returnPath;
	}
	
}
