/*
 * Stand-in for the ICAP client library (com.velronia.icapclient): the header lines of an ICAP
 * response, looked up by name without regard to case. Written from its callers.
 */
package com.velronia.icapclient.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ICAPHeaderInformation {

	private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

	public void addHeader(String name, String value) {
		String key = name.trim().toLowerCase();
		List<String> values = headers.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			headers.put(key, values);
		}
		values.add(value.trim());
	}

	/** @return the values of the header, or null when the response has no such header */
	public List<String> getHeaderValues(String name) {
		return headers.get(name.trim().toLowerCase());
	}
}
