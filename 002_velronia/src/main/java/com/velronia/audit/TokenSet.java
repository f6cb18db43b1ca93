package com.velronia.audit;

import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.dns.lookup.NetmaskFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.StringDecoder;

public class TokenSet {

	protected Set<String> values = new HashSet<String>();

	/**
	 * Returns true if the token was added. Will return false if the value exists
	 * already in this Set.
	 */
	public boolean add(String token_m) {

		if (values == null) {
			values = new HashSet<String>();
		}

		return values.add(token_m);
	}

	/**
	 * Returns the tokens as a sorted list.
	 */
	public List<String> sortedList() {
		List<String> list = new ArrayList<String>();
		if (values != null) {
			list.addAll(values);
			Collections.sort(list);
		}
		return list;
	}

	/**
	 * Adds the tokens of a delimited list to this set.
	 * <p>
	 * Returns true if the set contains at least one token afterwards.
	 */
	public boolean addList(String tokenList_m) {

		if (tokenList_m == null || tokenList_m.isEmpty()) {
			return false;
		}

		List<String> list = FileUtils2.split(tokenList_m, StringDecoder.decode(""));

		values.addAll(list);

		return values.size() > 0;
	}

	/**
	 * Returns true if the provided IP address matches any of the IP address patterns
	 * in this object.
	 */
	public boolean matchesAny(String ip_m) {

		// Allow connections that are local
		if (NetworkAddresses.isLocalAddress(ip_m)) {
			return true;
		}

		// A null or empty list of allowed addresses always allows a call from anywhere
		if (values == null || values.size() == 0) {
			return true;
		}

		String mask = null;
		for (Iterator<String> it = values.iterator(); it.hasNext();) {
			mask = (String) it.next();
			if (NetmaskFormatter.matches(ip_m, mask)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns all elements, sorted, in a delimited list. This list is used to load the set.
	 */
	public String toJoinedString() {

		// The set has no defined order, so the elements are sorted before joining.
		return FileUtils2.join(sortedList(), StringDecoder.decode(""));
	}

	public boolean remove(String token_m) {
		if (values == null) {
			return false;
		}
		return values.remove(token_m);
	}
}
