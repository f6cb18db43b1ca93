package com.velronia.cache.demo;

/**
 * This class represents one entry in the object pool
 */
public class PoolEntry implements Comparable<PoolEntry>
{
	/**
	 * Object held by this entry
	 */
	public Object item;
	
	/**
	 * Set while the entry may be handed out by ObjectPool.acquire(), cleared while it is handed out
	 */
	public boolean inUse;
	
	/**
	 * The time when this entry was last handed out or given back
	 */
	public long timestamp;  

	/**
	 * Orders entries by timestamp
	 */
	@Override
	public int compareTo(PoolEntry pe)
	{
		return (int)(this.timestamp - pe.timestamp);
	}
	
	/**
	 * Stores the object and stamps the current time
	 */
	public void assign(Object item)
	{
		this.item = item;
		this.timestamp = System.currentTimeMillis();
	}
}
