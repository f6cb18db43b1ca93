package com.velronia.pool;

import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * An ObjectPool is a efficient way to allocate and manage
 * objects of (relatively) finite numbers.  For instance, 
 * a database connection pool could be implemented with an ObjectPool
 * where each pool item is an initialized java.sql.Connection object.
 * The number of Connections that are initially maintained is
 * controlled by the <i>initSize</i> parameter, and the maximum
 * number of objects is controlled by the <i>maxSize</i> parameter.  
 */

public abstract class ObjectPool
{
	private Vector<TimedValue> items; // vector of TimedValue elements
	private int nextIndex;  // index at which to start searching for an available item

	protected int maxSize;
	protected int minSize;
	protected int growStep;

	private static final int MAX_RETRIES = 2; // number of wait/retry cycles to perform before giving up
	private static final int WAIT_MILLIS = 1000; // millis to wait before retrying
	
	/**
	 * Creates a new object pool.
	 * @param initSize the number of pooled items to create initially.  
	 * @param maxSize the maximum number of items that the pool will allocate.
	 * @param growStep the number of items to add to the pool at a time as it grows.	 
	 */
	public ObjectPool(int initSize, int maxSize, int growStep)
	{
		minSize = Math.max(1, initSize);
		this.maxSize = Math.max(initSize, maxSize);
		this.growStep = Math.min(maxSize - initSize, growStep);	
		items = new Vector<TimedValue>(maxSize, growStep);	

		for (int i = 0; i < initSize; i++)
		{
			TimedValue tv = new TimedValue();
			tv.marked = true;
			tv.value = createObject();
			items.add(tv);
		}
	}

	/**
	 * Creates a single object is of ObjectPool's object type.  This method is
	 * called within the constructor when creating the initial items, and also
	 * by the <i>borrow()</i> method when the pool needs to grow.
	 * 
	 * Subclasses implement this method to create the appropriate pool item.
	 * 
	 * @return the new pool item
	 */
	public abstract Object createObject();

	/**
	 * Obtains the specified maximum size of the pool.
	 * @return the maximum number of items that may be produced by this pool.
	 */
	public int getMaxSize()
	{
		return maxSize;
	}

	/**
	 * Obtains the current size of the pool.  Note that the pool will grow on demand
	 * by the amount specified in the <i>growStep</i> constructor parameter.
	 * @return the current pool size
	 */
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Obtains an object from the pool.  The object may be of any type produced in the 
	 * subclass's <i>createObject()</i> method.  An appropriate cast is required.
	 * <br>
	 * It is the responsibility of the caller to <i>release()</i> the object
	 * when it has finished its work with the object.  Failure to do so will cause 
	 * the resource to effectively be unavailable for any other use
	 * @return the object borrowed from the pool, or null if the object could not be 
	 * borrowed.  This will happen if the pool is at max size and no items are available.
	 * 	 
	 * @see #release(Object)
	 */
	public synchronized Object borrow()
	{
		Object result = null;
		int retries = 0;
		
		do
		{
			int size = items.size();
			if (nextIndex >= size)
			{
				nextIndex = 0;
			}
			
			
			for (int i = nextIndex; i < nextIndex + size; i++) // wrap around to the start of the vector
			{
				TimedValue tv = (TimedValue) items.get(i % size);
				if (tv.marked)
				{
					result = tv.value;
					i++;
					tv.marked = false;	
					tv.timestamp = System.currentTimeMillis();
					nextIndex = i % size; // point to next entry or start of vector
					break;
				} // endif
			} // endfor


			if (result != null)
				break; 	// if we have a good value, "break" to get out of do/while loop.

				
			PerfLog.logAt(10000, this, StringDecoder.decode("") + items.size());
			
			// on the first pass only: grow the pool and return the first of the new items
			if (retries < 1 && items.size() < maxSize)
			{
				int lastIndex = items.size();
				int increase = Math.min(growStep, maxSize - lastIndex);
				for (int i = 0; i < increase; i++)			
				{
					TimedValue tv = new TimedValue();
					tv.marked = true;
					tv.value = createObject();
					tv.timestamp = System.currentTimeMillis();
					items.add(tv);
				}
				result = items.get(lastIndex).value;
				items.get(lastIndex).marked = false;
				break; // out of do/while loop - return value obtained from the newly created items
			}

			// no item available and retries are not exhausted, so wait and try again.
			if (result == null && retries < MAX_RETRIES)
			{
				retries++;
				try
				{
					wait(WAIT_MILLIS);
				} catch (InterruptedException e)
				{
				}
			} // endif
		} while (result == null && retries < MAX_RETRIES);

		return result;
	}


	/**
	 * Returns or releases an object back to the pool.  The object is expected to have been 
	 * obtained earlier from the pool by a call to <i>borrow()</i>.  A <i>release()</i> will
	 * simply flag the item for re-use or re-borrow later.
	 * @param object the object to return back to the pool
	 * @throws ArrayStoreException if the object was not originally from this pool
	 */
	public synchronized void release(Object object)
		throws ArrayStoreException
	{
		boolean foundIt = false;
		TimedValue tv;
		for (int i = 0; i < items.size(); i++)
		{
			tv = (TimedValue) items.get(i);
			if (tv.value == object)
			{
				foundIt = true;
				tv.marked = true;
				tv.timestamp = System.currentTimeMillis();
				break;
			}
		}
		if (!foundIt)
		{
			throw new ArrayStoreException(StringDecoder.decode(""));
		}
	}


	/**
	 * Returns the number of items which are currently available in the pool.  This is also the 
	 * number which may be borrowed before the pool grows.
	 * @returns the number of items which are currently available in the pool.
	 */
	public int countAvailable()
	{
		int ret = 0;
		TimedValue tv = null;

		for (int i = 0; i < items.size(); i++)
		{
			tv = (TimedValue) items.get(i);
			if (tv.marked)
				ret++;
		}

		return ret;
	}
	
	
	public List<TimedValue> getIdleItems(long millisidle)
	{
		List<TimedValue> idle = new ArrayList<TimedValue>(items.size());  
		TimedValue item;
		for (int i = 0; i < items.size(); i++)
		{
			item = (TimedValue) items.get(i);
			if (!item.marked && item.timestamp + millisidle < System.currentTimeMillis())
			{
				idle.add(item);
			}
		}
		return idle;
	}
}
