package com.velronia.auth;

import com.velronia.http.IpRangeMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses an admin may log in from: single addresses or ranges
 * (address/prefix), separated by commas, semicolons or blanks.
 */
public class IpAllowList {

	private final List<IpRangeMatcher> ranges = new ArrayList<IpRangeMatcher>();

	/**
	 * Reads the list. Returns false when it holds no usable entry.
	 */
	public boolean load(String allowedIps) {
		ranges.clear();
		if (allowedIps == null) {
			return false;
		}
		for (String entry : allowedIps.split("[,;\\s]+")) {
			if (entry.length() == 0) {
				continue;
			}
			try {
				ranges.add(new IpRangeMatcher(entry));
			} catch (IllegalArgumentException e) {
				// an entry that is no address is left out
			}
		}
		return !ranges.isEmpty();
	}

	public boolean allows(String ip) {
		for (IpRangeMatcher range : ranges) {
			if (range.isInRange(ip)) {
				return true;
			}
		}
		return false;
	}
}
