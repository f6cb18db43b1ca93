package com.velronia.mail.smtp;

import com.velronia.perflog.PerfLog;
import com.velronia.smtp.tls.ChainInfo;

/**
 * Reports the certificate chain that a server showed when a message went out over STARTTLS,
 * or that the message went out without it (no chain).
 */
public class CertificateNotifier {

	private static CertificateNotifier instance = null;

	public static synchronized CertificateNotifier getInstance() {
		if (instance == null) {
			instance = new CertificateNotifier();
		}
		return instance;
	}

	public void notifyCertificate(String from, String to, ChainInfo chain) {
		PerfLog.logAt(10000, this, from + " -> " + to + ": " + (chain == null ? "no TLS" : chain.toString()));
	}
}
