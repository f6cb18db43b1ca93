package com.velronia.dns.lookup;

import java.io.InputStream;

/**
 * Implements simple TCP services. These services include:
 * <ul>
 * <li>Chargen port: <code>CHARGEN_PORT</code>: spawns infinite stream of characters. Call openStream()</li>
 * <li>QOTD: <code>QOTD_PORT</code>: port that sends the daily quote.</li>
 * <li>SYSTAT: <code>SYSTAT_PORT</code>: statistics describing the current system status</li>
 * <li>NETSTAT: <code>NETSTAT_PORT</code>: statistics describing the current network status
 * </ul>
 */
public final class SimpleTcpServices extends AbstractSocket {

	public static final int CHARGEN_PORT = 19;
	public static final int SYSTAT_PORT = 11;
	public static final int NETSTAT_PORT = 15;
	public static final int QOTD_PORT = 17;
	public static final int CHARGEN_PORT_2 = 19;

	public InputStream openStream() {
		return inputStream;
	}

	public SimpleTcpServices() {
		setConnectTimeout(CHARGEN_PORT_2);
	}

}
