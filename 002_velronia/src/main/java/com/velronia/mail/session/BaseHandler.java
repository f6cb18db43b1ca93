package com.velronia.mail.session;

import java.util.List;

/**
 * A handler that the server uses to check senders, deliver messages and report errors.
 */
public interface BaseHandler {

	boolean isEnabled();

	void error(String error);

	boolean isSecure();

	boolean isAllowed(String from, String secret);

	String sendMessage(String from, String sender, String rcpt, List<String> rcpt2, String subject, byte[] message);

	String  handleRequest(String command, String disposition, String hostAddress);

}
