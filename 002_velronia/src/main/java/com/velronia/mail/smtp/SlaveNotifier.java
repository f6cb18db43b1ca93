package com.velronia.mail.smtp;

import com.velronia.mail.filter.EmailMessage;
import com.velronia.perflog.PerfLog;

/**
 * Reports each message handed to a server, and each failed attempt, for the relays that follow
 * the deliveries.
 */
public class SlaveNotifier {

	private static SlaveNotifier instance = null;

	public static synchronized SlaveNotifier getInstance() {
		if (instance == null) {
			instance = new SlaveNotifier();
		}
		return instance;
	}

	public void dispatch(String server, EmailMessage msg, String from, String to, boolean secure, boolean slave) {
		PerfLog.logAt(10000, this, server + ": " + from + " -> " + to + ", " + msg.getContent().length
				+ " bytes" + (secure ? ", TLS" : "") + (slave ? ", slave" : ""));
	}

	public void dispatchFailure(String server, EmailMessage msg, String from, String to, String reason) {
		PerfLog.logAt(30000, this, server + ": " + from + " -> " + to + ", " + msg.getContent().length
				+ " bytes failed: " + reason);
	}
}
