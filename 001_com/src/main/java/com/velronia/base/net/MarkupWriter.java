package com.velronia.base.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import com.velronia.errors.AppException;

/**
 * The addresses this machine is reached at: the public one of its network interfaces and the local host's.
 */
public class MarkupWriter {

	private static final MarkupWriter INSTANCE = new MarkupWriter();

	public static MarkupWriter getInstance() {
		return INSTANCE;
	}

	/**
	 * The first IPv4 address of an interface that is neither loopback, link-local nor private.
	 * @throws AppException when the machine has none (it sits behind a router)
	 */
	public String getPublicIp() throws AppException {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp()) continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address && !a.isLoopbackAddress() && !a.isLinkLocalAddress() && !a.isSiteLocalAddress()) return a.getHostAddress();
				}
			}
		} catch (SocketException e) {
			throw new AppException(e.getMessage(), e);
		}
		throw new AppException("no public address on this machine");
	}

	/** the address of the local host */
	public String getHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
