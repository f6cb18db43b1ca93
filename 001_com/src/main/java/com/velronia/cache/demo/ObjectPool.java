package com.velronia.cache.demo;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class implements a very simple pool of reusable objects.
 */
public abstract class ObjectPool
{
	// Maximum number of entries that we can have in the pool at any given point of time
	protected int maxSize;
	
	private static final int DEFAULT_CAPACITY = 1000;
	
	// Vector consisting PoolEntry objects. Each entry has an object and a flag
	// telling whether it may be handed out
	private Vector<PoolEntry> entries;
	
	// Number of entries added at once when none can be handed out
	protected int growStep;
    
	// Index at which the next search for a free entry starts
	private int cursor = 0;
	
	// Lower size of the pool, at least 1
	protected int minSize;
    
	// Number of passes acquire() makes, waiting one second between them
	private static final int MAX_RETRIES = 2;
    
	// Creates the pool and fills it with min entries
	public ObjectPool(int min, int max, int step)
	{
		minSize   = Math.max(1, min);
		maxSize   = Math.max(min, max);
		growStep = Math.min(max - min, step);
        
		entries = new Vector<PoolEntry>(max, step);
		for (int i=0; i<min; i++)
		{
			PoolEntry pe = new PoolEntry();
			pe.inUse = true;
			pe.item = createObject();
			entries.add(pe);
		}
	}
	
	/**
	* Returns number of entries (both handed out and free) that we currently have in our
	* pool 
	*/
	public int getEntryCount()
	{
		return this.entries.size();
	}
    
    /**
	* Finds entries that are handed out and whose timestamp is older than gracePeriodMs
	*/
	public List<PoolEntry> findIdleSince(long gracePeriodMs)
	{
		List<PoolEntry> r = new ArrayList<PoolEntry>(entries.size());
		for (int i=0; i<entries.size(); i++)
		{
			PoolEntry pe = entries.get(i);
			if (!pe.inUse && pe.timestamp + gracePeriodMs < System.currentTimeMillis())
			{
				r.add(pe);
			}
		}
		return r;
	}
    
	public int getMaxSize()
	{
		return maxSize;
	}
    
	/**
	 * Counts the entries whose inUse flag is set
	 */
	public int countInUse()
	{
		int used = 0;
		for (int i=0; i<entries.size(); i++)
		{
			PoolEntry pe = entries.get(i);
			if (pe.inUse)
				used++;
		}
		return used;
	}
	
	/**
	 * Return an instance of the object from the pool
	 * Uses a round-robin search starting at the cursor
	 */
	public synchronized Object acquire()
	{
		// Start a loop to acquire a resource from the pool
		int retries = 0;
		Object o = null;
		while (true && (o == null && retries < MAX_RETRIES))
		{
			int end = entries.size(); 
			if (cursor >= end)
				cursor = 0;
            
			// Try to pick a free entry starting from where we left, wrapping around to the start
			int i=cursor;
			for ( ; i<cursor+end; i++ )
			{
				PoolEntry pe = entries.get(i%end);
                
				// Found an entry that may be handed out, take it & update the cursor...
				if (pe.inUse)
				{
					o = pe.item;
					i++;
					pe.inUse = false;
					pe.timestamp = System.currentTimeMillis();
					cursor = i%end;
                    
					break;
				}
			}
            
			// Return the resource found
			if (o != null)
				return o;
            
			// Log stats
			Logger2.record(10000, this, new StringBuilder(StringDecoder.decode("")).append(entries.size()).toString());
            
			// Since we did not find an usable resource, allocate a few more resources,
			// the number of resources that we will allocate will be at the most growStep.
			// However, the number *should not* bring the total number of objects > maxSize
			if (retries <1 && entries.size()<maxSize )
			{
				// Index of the first new entry
				int base = entries.size();
                
				// Number of resources that we are going to allocate
				// Note: we cannot allocate growStep #s, if that would increase the total size >
				//       than maxSize. Thus the Math.min()
				int end2 = Math.min(growStep, maxSize-base);
                
				int x;
				for (x=0; x<end2; x++)
				{
					// Add the resources to the array
					PoolEntry pe = new PoolEntry();
					pe.inUse = true;
					pe.item = createObject();
					pe.timestamp = System.currentTimeMillis();
					entries.add(pe);
				}

				// Hand out the first of the new entries
				o = entries.get(base).item;
				PoolEntry pe = entries.get(base);
				pe.inUse = false;
				return o;
			}
			
			// Since we could not answer the call, wait a moment before retrying
			if (o == null && retries < MAX_RETRIES)
			{
				retries++;
				try
				{
					wait(1000);
				}
				catch (InterruptedException ie)
				{}
			}
		}
		return o;
	}
	
	// Abstract method to create an object based on the type of pool
	public abstract Object createObject();

	public synchronized void release(Object obj) throws ArrayStoreException
	{
		boolean givenBack = false;
		int i=0;
		for ( ; i<entries.size(); i++)
		{
			PoolEntry pe = entries.get(i);
			if (pe.item == obj)
			{
				pe.inUse = true;
				pe.timestamp = System.currentTimeMillis();
				givenBack = true;
				break;
			}
		}
		
		// Since we didn't recognize this item, throw an exception
		if (!givenBack)
			throw new ArrayStoreException(StringDecoder.decode(""));
	}
}
