package com.velronia.http;

import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IpRangeMatcher {
	private final InetAddress networkAddress;
	private final int prefixLength;

	private InetAddress resolveAddress(String networkAddress) {
		InetAddress address;
		try {
			address = InetAddress.getByName(networkAddress);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(unnamed.L.m("")+ networkAddress, e);
		}
		return address;
	}

	public IpRangeMatcher(String networkAddress) {

		if (networkAddress.indexOf('/') > 0) {
			Tokenizer st = new Tokenizer(networkAddress, "");
			networkAddress = st.getToken(0);
			prefixLength = Integer.parseInt(st.getToken(1));
		} else {
			prefixLength = -1;
		}
		this.networkAddress = resolveAddress(networkAddress);			
	}

	/**
	 * 
	 * Checks if this IP range contains the specified IP address.
	 * 
	 * @param sAddress a single IP address
	 * @return true if the address falls in this range, false if it does not
	 */
	public boolean isInRange(String sAddress) {
		try {
			InetAddress address = resolveAddress(sAddress);			
			if (!networkAddress.getClass().equals(address.getClass())){
				return false;
			}

			if (prefixLength < 0) {
				return address.equals(networkAddress);
			}

			byte[] addr = address.getAddress();
			byte[] netAddr = networkAddress.getAddress();

			int prefixlen = prefixLength;
			int octet = prefixlen / 8;

			// mask for the bits of the partially covered byte
			byte mask = (byte) (0xff00 >> (prefixlen & 7));

			for (int i = 0; i < octet; i++) {
				if (addr[i] != netAddr[i]) {
					return false;
				}
			}

			if (mask != 0) {
				return (addr[octet] & mask) == (netAddr[octet] & mask);
			}

		} catch (IllegalArgumentException e) {
			Logger2.log(10000, this, unnamed.L.m("") + sAddress);
			return false;
		}
		return true;
	}
}
