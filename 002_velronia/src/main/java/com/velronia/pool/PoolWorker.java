/*
 * A pooled thread that blocks until it is woken, hands its task to the handler, then releases
 * itself back to SharedWorkerPool and waits again.
 */
package com.velronia.pool;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

public class PoolWorker
	extends Thread
{
	private volatile ResultHandler handler = null;

	private volatile Object task;

	public void setTask(Object task)
	{
		this.task = task;
	}

	
	protected synchronized void awaitTask()
	{
		// wait for a task		
		try
		{
			// Nothing here calls notify; PoolDemo wakes the worker through the interrupt caught
			// below.
			wait();
		} catch (InterruptedException e)
		{
		}
	}
	
	@Override
	public void run()
	{
		while (true)
		{
			awaitTask();

			// handle task
			if (handler != null)
			{
				try
				{
					// Exceptions are printed so the worker still releases itself.
					handler.handle(task);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			try
			{
				SharedWorkerPool.getInstance().release(this);
			} catch (RuntimeException e)
			{
				PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage() + StringDecoder.decode("") + Thread.currentThread().getName());
			}
		}
	}

	public void setHandler(ResultHandler handler)
	{
		this.handler = handler;
	}
}
