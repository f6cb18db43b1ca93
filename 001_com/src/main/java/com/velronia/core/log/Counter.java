package com.velronia.core.log;

/**
 * This is simply a counter class
 *
 */
class Counter
{
	long count;

	Counter()
	{
		count = 0;
	}

	long get()
	{
		return count;
	}

	long increment()
	{
		return ++count;
	}
}
