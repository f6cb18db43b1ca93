package com.velronia.cache.demo;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.sql.SQLException;

/**
 * This class periodically pings the idle connections of the ConnectionPool so that
 * they do not get terminated because of idleness.
 */
public class KeepAliveMonitor
{
	/**
	 * Interval at which we will ping the connections, 30 minutes by default.
	 */
	public static int intervalMs = 30 * 60 * 1000; 
	
	// Singleton instance
	private static KeepAliveMonitor instance = null;
	
	// Get an instance of the object
	public static KeepAliveMonitor getInstance()
	{
		if (instance == null)
			instance = new KeepAliveMonitor();
		
		return instance;
	}
	
	private KeepAliveMonitor()
	{}
	
	/**
	 * Start the keepAlive mechanism to test the idle connections once
	 * in a while.
	 */
	public void startKeepAlive() 
	{
		Logger2.record(20000, this, new StringBuilder(StringDecoder.decode("")).append(intervalMs/1000).append(StringDecoder.decode("")).toString());

		// Implement the Runnable
		Runnable r = new Runnable()
		{	
			public void run()
			{
				while (true)
				{
					try
					{
						Thread.sleep(intervalMs);
						try
						{
							ConnectionPool.getInstance().pingIdle();
							Logger2.record(20000, this, StringDecoder.decode(""));
						}
						catch (SQLException sqle)
						{
							Logger2.record(40000, this, StringDecoder.decode(""));
						}
					}
					catch (InterruptedException ie)
					{}
				}
			}
		};
		new Thread(r).start();
	}

}
