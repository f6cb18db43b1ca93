package com.velronia.cache.demo;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

/**
 * This class implements a reusable worker thread.
 */
public class PoolWorker extends Thread
{
	/**
	 * Object carried from the client code, supplied via setPayload()
	 */
	private volatile Object payload;

	/**
	 * Payload handler
	 */
	private volatile PayloadHandler handler;

	/**
	 * Carry an instance of the Object with the Thread
	 */
	public void setPayload(Object payload)
	{
		this.payload = payload;
	}

	/**
	 * Blocks until this worker is notified or interrupted
	 */
	protected synchronized void awaitWork()
	{
		try
		{
			// Await infinitely, until we receive a signal from the outside world to proceed
			wait();
		}
		catch (InterruptedException ie)
		{
		}
	}

	/**
	 * Assign a handler 
	 */
	public void setHandler(PayloadHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Waits for work, passes the payload to the handler and returns itself to the pool, forever
	 */
	@Override
	public void run()
	{
		while (true)
		{
			// Wait until someone wakes up
			awaitWork();

			try
			{
				// Call the Handler for processing, if assigned
				if (handler != null)
				{
					try
					{
						handler.handle(this.payload);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Return back to the pool
				SingletonPool.getInstance().release(this);
			}
			catch (RuntimeException re)
			{
				Logger2.record(40000, this, new StringBuilder(StringDecoder.decode("")).append(re.getMessage()).append(StringDecoder.decode("")).append(Thread.currentThread().getName()).toString());
			}
		}
	}
}
