/*
 * Holds mail settings as public mutable fields: host, user, session, debug flag and listener.
 */
package com.velronia.mail.attach;

import mime.stream.parser.Session2;

public class MailSettings {
	public String host = null; 
	public String user; 
	public Session2 session; 
	public boolean debug = false;
	public AttachmentInfo listener = null;
		
}
