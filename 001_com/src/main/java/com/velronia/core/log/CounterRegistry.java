/*
 * Keeps named long counters in one static table shared by the whole process. Both lookups create a
 * missing counter at zero, so a peek on a new name returns 0 and the first next returns 1.
 */
package com.velronia.core.log;

import java.util.Hashtable;

/**
 * A common registry for counters
 */
public class CounterRegistry 
{
	private static Hashtable<String, Counter> counters = new Hashtable<>();
	
	public static long peekCounter(String counterName)
	{
		Counter c = counters.get(counterName);
		if ( c == null ) 
		{
			c = new Counter();
			counters.put(counterName, c);
		}
		return c.get();
	}
	
	public static long nextCounter(String counterName)
	{
		Counter c = counters.get(counterName);
		if ( c == null ) 
		{
			c = new Counter();
			counters.put(counterName, c);
		}
		return c.increment();
	}
}
