/*
 * Stand-in for the ICAP client library (com.velronia.icapclient): hands out clients for an
 * ICAP service. Written from its callers.
 */
package com.velronia.icapclient;

public class ICAPClientFactory {

	private static final ICAPClientFactory INSTANCE = new ICAPClientFactory();

	public static ICAPClientFactory getInstance() {
		return INSTANCE;
	}

	public ICAPClient getICAPClient(String host, int port, String serviceName) {
		return new ICAPClient(host, port, serviceName);
	}
}
