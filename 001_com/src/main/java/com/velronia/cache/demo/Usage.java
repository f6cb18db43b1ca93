package com.velronia.cache.demo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Container class that holds usage of any particular Connection
 **/
class Usage
{
	static final int STATE_BORROWED = 1;
	
	static final int STATE_DISCARDED = 2;
	
	final ConnectionPool pool;
	
	int state;

	long borrowedAt; 
	
	String purpose;

	String stackTrace;

	Usage(ConnectionPool pool, int status)
	{
		this(pool, status, null);
	}
	
	Usage(ConnectionPool pool, int status, String purpose)
	{
		this.pool = pool;
		this.state = status;
		this.purpose = purpose;

		// Record the borrow time and the caller's stack trace
		if (state==STATE_BORROWED)
		{
			borrowedAt = System.currentTimeMillis();
			
			Throwable t = new Throwable();
			t.fillInStackTrace();
			StringWriter s = new StringWriter();
			PrintWriter p = new PrintWriter(s);
			t.printStackTrace(p);
			stackTrace = s.toString();
		}
	}
};
