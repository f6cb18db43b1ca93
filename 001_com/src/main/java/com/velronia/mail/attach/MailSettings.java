package com.velronia.mail.attach;

import ext.mail.session.Session2;

public class MailSettings {
	String host = null; 
	String user; 
	Session2 session; 
	boolean debug = false;
	AttachmentInfo listener = null;
		
}
