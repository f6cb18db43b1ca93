package com.velronia.pool;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records the state of a pooled connection and, when borrowed, who took it and when.
 */
class Lease {
	static final int BORROWED = 1;
	static final int RETURNED = 2;
	ConnectionPool pool;
	int state;
	long borrowedAt;
	String stackTrace;
	String owner;

	Lease(ConnectionPool pool, int state, String owner) {
		this.pool = pool;
		this.state = state;
		this.owner = owner;
		if (state == BORROWED) {
			borrowedAt = System.currentTimeMillis();
			Throwable th = new Throwable();
			th.fillInStackTrace();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			th.printStackTrace(pw);
			stackTrace = sw.toString();
		}
	}

	Lease(ConnectionPool pool, int state) {
		this(pool, state, null);
	}
}
