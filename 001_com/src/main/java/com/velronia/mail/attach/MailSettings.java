package com.velronia.mail.attach;

import javax.mail.Session;

public class MailSettings {
	String host = null; 
	String user; 
	Session session; 
	boolean debug = false;
	AttachmentInfo listener = null;
		
}
