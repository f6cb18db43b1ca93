package com.velronia.mail.smtp;

import com.velronia.perflog.PerfLog;
import com.velronia.smtp.tls.TransferStatus;

/**
 * Logs how each delivery went as to STARTTLS: secured, sent in the clear, or failed.
 */
public class SmtpEventLogger {

	private static SmtpEventLogger instance = null;

	public static synchronized SmtpEventLogger getInstance() {
		if (instance == null) {
			instance = new SmtpEventLogger();
		}
		return instance;
	}

	public void record(String to, String from, String server, boolean secure, TransferStatus status) {
		PerfLog.logAt(10000, this, server + ": " + from + " -> " + to + (secure ? ", TLS" : ", no TLS")
				+ (status.getInfo() == null ? "" : ", " + status.getInfo()));
	}

	public void recordFailure(String to, String from, String server, TransferStatus status) {
		PerfLog.logAt(30000, this, server + ": " + from + " -> " + to + ", TLS failed (" + status.type + "): "
				+ status.message, status.cause);
	}
}
