package com.velronia.pool;

import com.velronia.util.FileUtils2;

import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

public class PoolDemo
{
	/** Runs a perpetual menu-driven program that delegates work to
	 *  a SharedWorkerPool.  This demo just simulates a long operation to demonstrate
	 *  subsequent borrowing and idle behaviour of the PoolWorker objects.
	 */
	public static void main(String[] args)
	{
		new PoolDemo().runMenu();
		System.exit(0);
	}


	/** runWorkerCycle borrows a PoolWorker, sets a ResultHandler, and
	 *  rouses the worker.
	 *  
	 *  */
	public void runWorkerCycle()
	{
		ResultHandler rh = new ResultHandler()
		{

			@Override
			public void handle(Object data)
			{
				simulateWork();    // pretend to do work...				
			}
			
		};
		
		PoolWorker worker;
		SharedWorkerPool pool = SharedWorkerPool.getInstance();
		
		if (pool == null)
		{
			System.out.println(StringDecoder.decode(""));
			return;
		}
		worker = (PoolWorker)pool.borrow();
		if (worker == null)
		{
			System.out.println(StringDecoder.decode(""));
			return;
		}

		worker.setHandler(rh);
		worker.setTask(null);
		worker.interrupt(); // proceed...
	}

	private void simulateWork()
	{
		try
		{			
			Thread.sleep(FileUtils2.randomInRange(20, 5000));
		} catch (InterruptedException e)
		{			
			// do nothing
		}
		
		int test = FileUtils2.randomInRange(2, 1000);
		
		int k = 1 / (test %10); // some crap to throw an error every once in a while
	}

	private void runMenu()
	{   		
		String cmd;
		while (true)
		{
			cmd = FileUtils2.readInput(StringDecoder.decode(""), StringDecoder.decode(""));

			if (cmd.equals(StringDecoder.decode("")))
			{
				break;
			}
			if (cmd.equals(StringDecoder.decode("")))
			{
				System.out.println(StringDecoder.decode("") + SharedWorkerPool.getInstance().getItemCount());
				System.out.println(StringDecoder.decode("") + SharedWorkerPool.getInstance().countAvailable());
				List<TimedValue> idleItems = SharedWorkerPool.getInstance().getIdleItems(60000);
				Collections.sort(idleItems);
				for (int i = 0; i < idleItems.size(); i++)
				{
					TimedValue item = (TimedValue) idleItems.get(i);
					System.out.println(StringDecoder.decode("") + FileUtils2.formatTime(item.timestamp) + StringDecoder.decode("") + item.toString());	
				}
				continue;
			}
			
			
			try
			{
				int nbr = Integer.parseInt(cmd);
				for (int i = 0; i < nbr; i++)
					runWorkerCycle();
			} catch (NumberFormatException e)
			{
				System.out.println(StringDecoder.decode(""));
			}
		}
	}
}
