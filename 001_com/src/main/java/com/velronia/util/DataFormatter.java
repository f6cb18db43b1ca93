package com.velronia.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Values RemoteRequest sends when the caller sets none. */
public class DataFormatter {

	/** The name of this host, which identifies the sender when no identity is set. */
	public static String defaultIdentity() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "";
		}
	}
}
