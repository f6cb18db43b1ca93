package com.velronia.app.compare;

import com.velronia.errors.ConfigException;
import com.velronia.dns.IpAddressUtils;

import java.util.Comparator;

public class NumericStringComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		if ( o1 == null || o2 == null)
			return 0;
		try {
			return Long.compare( IpAddressUtils.ipToLong(o1), IpAddressUtils.ipToLong(o2));
		} catch( ConfigException e) {
			// Values that cannot be converted are compared as plain strings
			return o1.compareTo(o2);
		}
	}

}
