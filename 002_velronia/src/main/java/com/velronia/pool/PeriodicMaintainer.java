/*
 * Runs a background thread that, after every interval, asks ConnectionPool to test its idle
 * connections and logs the outcome; getInstance lazily creates one shared instance.
 */
package com.velronia.pool;

import com.velronia.perflog.PerfLog;

import java.sql.SQLException;

import unnamed.StringDecoder;

/**
 * The PeriodicMaintainer is a singleton that performs a certain type of work periodically.
 *
 */
public class PeriodicMaintainer
{
	private static PeriodicMaintainer instance = null;
	
	/**
	 * Read before each sleep, so a new value applies from the next cycle.
	 */
	public static int intervalMillis = 1000 * 60 * 30;   // 30 minutes

	public void start()
	{
		PerfLog.logAt(20000, this, StringDecoder.decode("") + intervalMillis / 1000 + StringDecoder.decode(""));
		Runnable task = new Runnable()
		{

			@Override
			public void run()
			{
				// The loop never exits; an interrupt only cuts the current sleep short.
				while (true)
				{
					try
					{
						Thread.sleep(intervalMillis);
						
						try
						{
							ConnectionPool.getInstance().testIdleConnections();
							PerfLog.logAt(20000, this, StringDecoder.decode(""));	
						} 						
						catch (SQLException e)
						{
							PerfLog.logAt(40000, this, StringDecoder.decode(""));	
						}						
					} catch (InterruptedException e)
					{
					}
				}
				
			}

		};
		
		// Each call to start launches another such thread.
		Thread th = new Thread(task);
		th.start();

	}
	

	public static PeriodicMaintainer getInstance()
	{
		if (instance == null)
		{
			instance = new PeriodicMaintainer();
		}
		return instance;
	}

	private PeriodicMaintainer()
	{
	}
}
