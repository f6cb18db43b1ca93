/*
 * Pairs a limit with a count; both start at -1, and extractChain stores a match's start offset as
 * the limit and its end offset as the count.
 */
package com.velronia.regex;

import unnamed.StringDecoder;

public class CountLimiter {

	private int limit;

	private int count;

	public boolean isLimitReached() {
		// True when limit is at least 0 and count is at least limit: limit 3 with count 3 or 5 is
		// true; limit -1 never is.
		if (count == limit && (limit >= 0)) {
			return true;
		}

		if (limit >= 0 && count > limit) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return StringDecoder.decode("") + limit + StringDecoder.decode("") + count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getCount() {
		return count;
	}

	public int getLimit() {
		return limit;
	}

	public CountLimiter() {
		this.limit = -1;
		this.count = -1;
	}
}
