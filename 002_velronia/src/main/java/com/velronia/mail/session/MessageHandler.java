package com.velronia.mail.session;

import java.util.List;

/**
 * Receives the events of an {@link SmtpSession}: logins, recipients and completed messages.
 */
public interface MessageHandler {

	/** true while the handler takes messages */
	boolean isEnabled();

	/** true when the user may log in with the password */
	boolean isAllowed(String user, String password);

	/** true when clients must use a secured connection */
	boolean isSecure();

	/** the reply code text for a recipient of the user connected from the address */
	String handleRequest(String user, String clientAddress, String recipient);

	/** takes a completed message; the reply text for the client */
	String sendMessage(String user, String clientAddress, String domain, List<String> recipients, String contentId, byte[] message);
}
