package com.velronia.core.mail.attach;

import com.velronia.mail.attach.AttachmentInfo;

import mime.stream.parser.Session2;

/** One part of a parsed message: its sequence, its file name if kept, the parsed part and an embedded file. */
public class MailSettings {
	String host = null;
	String user;
	Session2 session;
	boolean debug = false;
	AttachmentInfo listener = null;
}
