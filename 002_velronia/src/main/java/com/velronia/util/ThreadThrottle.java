package com.velronia.util;

import com.velronia.w.callbacks.ResultListener;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;

import unnamed.Strings;

/**
 * 
 * A class to start a limited number of threads.
 * 
 * @param dispatcher
 *            A handler, which is only given one thread at a time
 * @param maxThreads
 *            maximum number of threads. The dispatcher runs on a separate
 *            thread.
 * 
 *            Steps to use
 * 
 *            1. ThreadThrottle() 2. waitUntilIdle(x)
 */

public class ThreadThrottle
{

	ResultListener dispatcher;
	int activeCount; // Modified only in synchronized blocks
	String threadName = "";
	private int maxThreads;
	private int threadCounter;
	String mutex = "Mutex";

	public int getActiveCount()
	{
		return activeCount;
	}

	private void startThread( final NamedCounter counter )
	{
		synchronized ( mutex )
		{
			activeCount++;
			threadCounter++;
			counter.setCount( threadCounter );
		}

		final Runnable runnable = new Runnable()
		{
			public void run()
			{
				Thread.currentThread().setName( threadName + counter.count );

				PerfLog.logAt( 10000, THREAD_NAME_PREFIX, Strings.decode( "" ) + Thread.currentThread().getName() );
				try
				{
					dispatcher.onResult( counter );

				} catch ( final Throwable e )
				{
					PerfLog.logAt( 40000, this, Strings.decode( "" ) + e.getMessage(), e );
				}
				synchronized ( mutex )
				{
					activeCount--;
				}
				PerfLog.logAt( 10000, THREAD_NAME_PREFIX, Strings.decode( "" ) + Thread.currentThread().getName() );
			}
		};

		new Thread( runnable ).start();
	}

	public String getName()
	{
		return threadName;
	}

	/**
	 * This is a busy signal function. It will block until activeCount is 0 or the timeout has passed.
	 * @param timeoutMillis timeout in millis; 0 or less waits without limit
	 *
	 */
	public void waitUntilIdle( final long timeoutMillis )
	{
		final long startTime = System.currentTimeMillis();
		PerfLog.logAt( 10000, THREAD_NAME_PREFIX, Strings.decode( "" ) );
		while ( activeCount > 0 )
		{
			try
			{
				Thread.sleep( 500 );
				if ( timeoutMillis > 0 && System.currentTimeMillis() > startTime + timeoutMillis )
				{
					PerfLog.logAt( 30000, this, Strings.decode( "" ) + FileUtils2.formatDuration( timeoutMillis ) + Strings.decode( "" ) );
					break;
				}
			} catch ( final InterruptedException e )
			{
				// ignore
			}
		}

		PerfLog.logAt( 10000, THREAD_NAME_PREFIX, Strings.decode( "" ) + FileUtils2.formatDuration( System.currentTimeMillis() - startTime ) );
	}

	public void setName( final String name )
	{
		threadName = name;
	}

	public void submit( final NamedCounter counter )
	{
		if ( maxThreads == 0 )
		{
			dispatcher.onResult( counter ); // If max thread is zero, run on the calling thread.
			return;
		}
		while ( true )
		{
			if ( activeCount < maxThreads )
			{
				startThread( counter );
				return;
			} else
			{
				// Check after every 0.5 seconds
				try
				{
					Thread.sleep( 500 );
				} catch ( final InterruptedException e )
				{
					// keep waiting
				}
			}
		}
	}

	/**
	 * 
	 * @param dispatcher
	 *            called by the threads as they start
	 * @param maxThreads
	 *            maximum threads that will be spawned
	 * @throws CheckedWrapperException
	 *             if maxThreads is negative
	 */
	public ThreadThrottle( final ResultListener dispatcher, final int maxThreads ) throws CheckedWrapperException
	{
		if ( maxThreads < 0 ) throw new CheckedWrapperException( Strings.decode( "" ) );

		this.dispatcher = dispatcher;
		this.maxThreads = maxThreads;
		activeCount = 0;
		threadCounter = 0;
	}

	private static final String THREAD_NAME_PREFIX = "CustomSyncrifyThreader";
}
