package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.core.log.Logger2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Counts hits per key and type and tells when a key has reached the policy's limit.
 */
public	class	RateLimiter	{
	private LimitPolicy policy;
	public static final byte TYPE_ONE					= 1; 
	public static final byte TYPE_TWO					= 2; 
	public static final byte TYPE_THREE					= 3; 
	public static final byte TYPE_FOUR					= 4; 
	public static final byte TYPE_FIVE					= 5; 
	
	long lastCleanup = 0;

	private static RateLimiter instance	= null;
	
	
	private Hashtable<String, UsageEntry> entries = new Hashtable<String, UsageEntry>();
	
	public	static	RateLimiter getInstance ()	{
		if (instance == null)	{
			instance	= new RateLimiter ();
		}
		instance.maybeCleanup();
		return instance;
		
	}
	
	private RateLimiter(){
	}
	
	private void maybeCleanup() {
		// Clean every 10 minutes only
		if (lastCleanup + 10 * 60 * 1000 < System.currentTimeMillis())	{
			lastCleanup	= System.currentTimeMillis();
			try	{
				purgeStale();
			}
			catch(Throwable ex)	{
				Logger2.log(40000, this, new StringBuilder (StringDecoder.decode(""))
					.append(ex.getMessage()).toString());
			}
		}
		
	}
	
	/**
	 * 
	 * @param key		The value to be checked against
	 * @param thisTime	TRUE to take and clear the recorded count, FALSE to record a hit
	 * @return the recorded count
	 */
	public	int	check (String key, String addr, String userAgent, byte type, boolean thisTime)	{
		if (thisTime)
			return takeCount (key, type);
		else
			return recordHit (key,addr, userAgent, type);
	}
	
	public	void	reset (String key)	{
		if (key == null)
			return;
		entries.remove(key);
	}
	
	private	int	takeCount (String key, byte type)	{
		// use our unique key to match this entry.
		key = makeKey(key, type);
		UsageEntry entry = (UsageEntry)entries.get(key);
		if (entry == null)	{
			return 0;	// Not tracked
		}
		else	{
			entries.remove(key);
			return entry.count;			// Recorded count
		}
	}

	
	public void clearAll()	  {
		entries.clear();
	}
	
	private int	recordHit (String key, String addr, String userAgent, byte type)	{
		if (PatternList.getInstance().matches(key))	{
			if (policy != null)	  {
				// Record line regardless
				policy.logRequest(key, addr, userAgent, 0, type);
			}
			return 0;					// Check is disabled. Return 0.
		}

		// use our unique key to match this entry.
		String fullKey = makeKey(key, type);
		UsageEntry entry = (UsageEntry)entries.get(fullKey);
		if (entry == null)	  {		// First time accessed
			entry = new UsageEntry ();
			entries.put(fullKey, entry);
		}
		entry.lastHit	= System.currentTimeMillis();
		entry.count++;
		// Log every request, including those over the limit
		if (policy != null)	  {
			policy.logRequest(key, addr, userAgent, entry.count, type);
		}
		return entry.count;
	}
	
	private	String makeKey (String key, byte type)	{
		return new StringBuilder(String.valueOf(key)).append("").append(type).toString();
	}
	
	private	boolean	overLimit(int count)	{
		if (count >= policy.getMaxCount() )
			return true;
		return false;
	}

	public void setPolicy(LimitPolicy policy)	{
		this.policy = policy;
	}

	public LimitPolicy getPolicy()	{
		return policy;
	}

	/**
	 * Once a tracked key has reached the policy's limit, counts and logs another hit for it.
	 * @return TRUE if the key has reached the limit
	 */
	public boolean allow(String key, String addr, String userAgent, byte type)	{
		if (policy == null)
			return false;
		else {
			String fullKey = makeKey(key, type);

			UsageEntry entry = (UsageEntry)entries.get(fullKey);
			if (entry == null)		  {
				// Key is not tracked
				return false;
			}

			boolean ret = overLimit(entry.count);

			if (ret) {
				entry.count++;
				entry.lastHit	= System.currentTimeMillis();
				policy.logAllowed(key, addr, userAgent, entry.count, type );
			}
			return ret;
		}
	}

	public String dump() {
		StringBuffer buff = new StringBuffer ();
		
		Enumeration e = entries.keys();
		while (e.hasMoreElements())	{
			String key = (String)e.nextElement();
			buff.append(key).append(StringDecoder.decode("")).append(entries.get(key).toString()).append("\r\n");
		}

		return buff.toString();
	}
	
	private void purgeStale() {
		Enumeration e = entries.keys();
		List list = new ArrayList();
		int timeout = (policy == null ? 
				Integer.parseInt(System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""))) : policy.getTimeoutMinutes());
		while (e.hasMoreElements())	{
			String key = (String)e.nextElement();
			UsageEntry entry = (UsageEntry)entries.get(key);
			if (entry.lastHit < System.currentTimeMillis() - (60000L * timeout))		  {
				// Expired
				list.add(key);
			}
		}
		// List is done. Commit change locally
		Iterator iter = list.iterator();
		while (iter.hasNext())	{
			String key = (String)iter.next();
			entries.remove(key);
		}
	}
	
	/**
	 * 
	 * @return The number of unique entries exceeded count.
	 */
	public int countExceeded() {
		if (policy == null)
			return 0;
		
		int res = 0;
		Iterator iter = entries.values().iterator();
		int count = policy.getMaxCount();
		while (iter.hasNext())	{
			UsageEntry entry = (UsageEntry)iter.next();
			if (entry.count > count)
				res++;
		}
		return res;
	}
	
	// Per-key counter: hit count, time of the first hit and time of the last hit
	private	static	class	UsageEntry	{
		int count = 0;
		long created	= System.currentTimeMillis();
		long lastHit	= created;

		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(created)).append(StringDecoder.decode("")).append(lastHit).append(StringDecoder.decode("")).append(count).toString();
		}
	}

	public String unitName (byte unit)	{
		switch (unit)		  {
			case TYPE_ONE:
				return StringDecoder.decode("");
			case TYPE_TWO:
				return StringDecoder.decode("");
			case TYPE_THREE:	{
				return StringDecoder.decode("");
			}
			case TYPE_FOUR:	{
				return StringDecoder.decode("");
			}
			case TYPE_FIVE:	{
				return "";
			}

		}
		return "";
	}
	
	String baseKey (String key)	  {
		if (key == null)
			return "";

		int index	= key.lastIndexOf('-');
		if (index == -1)	  {
			return key;
		}
		else	  {
			return key.substring(0, index)	;
		}
	}

	String periodOf (String key)	  {
		if (key == null)
			return "";

		int index	= key.lastIndexOf('-');
		if (index == -1)	  {
			return unitName((byte)-1);
		}
		else	  {
			return unitName((byte)FileUtils.parseInt(key.substring(index + 1), -1));
		}
	}

	public List<String[]> listEntries() {
		List list = new ArrayList();
		
		Enumeration e	= entries.keys();
		while (e.hasMoreElements())	  {
			String key = (String)e.nextElement();
			UsageEntry entry = (UsageEntry)entries.get(key);
			
			String	row[] = new String[7];
			row[0]	= baseKey(key);					// Key without the type suffix
			row[1]	= periodOf(key);
			row[2]	= FileUtils.formatDateTime(entry.created);		// First request 
			row[3]	= FileUtils.formatDateTime(entry.lastHit);	// Last request
			row[4]	= new StringBuilder().append(entry.count).toString();	// This many times
			row[5]	= new StringBuilder().append(overLimit(entry.count)).toString();	// Limit reached
			row[6]	= key;					// Key
			list.add(row);
		}
		return list;
	}
}
