/*
 * Runs forever on the thread that startReaper() creates and wakes every two minutes to scan the
 * pool's trackers. Each connection borrowed for longer than twice idleTimeoutMs is logged with its
 * owner and the stack trace from when it was borrowed, then passed to discard().
 */
package com.velronia.cache.demo;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.sql.Connection;
import java.util.Enumeration;

/**
 * Periodically discards connections that have been borrowed for too long
 */
class Reaper implements Runnable 
{

	final ConnectionPool pool;

	Reaper(ConnectionPool pool)
	{
		this.pool = pool;
	}

	public void run()
	{
		int sleepTime = 120000;
		while (true)
		{
			try 
			{
				Thread.sleep(sleepTime);
			} 
			catch (InterruptedException ie)
			{
			}

			for (Enumeration e = pool.trackers.keys(); e.hasMoreElements();)
			{
				Connection c = (Connection) e.nextElement();
				Usage u = pool.trackers.get(c);
				if (u.state == Usage.STATE_DISCARDED)
					continue;

				// With the default 30-minute timeout the limit is 60 minutes, so borrowedAt must
				// be older than now minus 3600000 ms.
				if (u.borrowedAt < System.currentTimeMillis()-ConnectionPool.idleTimeoutMs*2)
				{
					Logger2.record(40000, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(u.purpose==null ? StringDecoder.decode("") : u.purpose).append(StringDecoder.decode("")).append(u.stackTrace).toString());
					
				}
					
				if (u.borrowedAt < System.currentTimeMillis()-ConnectionPool.idleTimeoutMs*2)
				{
					Logger2.record(30000, StringDecoder.decode(""), StringDecoder.decode(""));
					// discard() records a DISCARDED Usage, so later passes skip this connection.
					pool.discard(c);
				}

			}
		}
	}
}
