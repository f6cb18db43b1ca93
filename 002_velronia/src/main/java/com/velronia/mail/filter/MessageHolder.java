/*
 * Pairs a JavaMail Message with a label string; both start null and are set independently through
 * the setters, with no checks.
 */
package com.velronia.mail.filter;

import javax.mail.Message;

/**
 * Holds a message along with a label.
 */
public class MessageHolder 
{
	private Message m;
	private String label;
	public Message getMessage() {
		return m;
	}
	
	public void setLabel(String s)
	{
		label = s;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setMessage(Message m) {
		this.m = m;
	}
}
