package com.velronia.dns.lookup;

import java.util.Comparator;

class RecordComparator implements Comparator<String> {

	/* (non-Javadoc)
	 * 
	 * If a record does not have priority, it won't get sorted
	 */
	@Override
	public int compare(String first, String second) {
		try {
			return Integer.parseInt(first.substring(0, first.indexOf(unnamed.A.j(""))))
				- Integer.parseInt(second.substring(0, second.indexOf(unnamed.A.j(""))));
		} catch (Exception e) {
			return 0;
		}
	}
}
