package com.velronia.mail.filter;

/** 
 * Decides whether a message with the given addresses and subject is accepted.
 */
 public interface MessageFilter {
	 
	 public boolean accept(String from, String to, String cc, String bcc, String subject );
}
