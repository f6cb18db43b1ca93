package com.velronia.cache.demo;

/**
 * This class implements a pool of PoolWorker objects
 */
public class SingletonPool extends ObjectPool
{
	/**
	 * Maximum number of workers in the pool
	 */
	public static int maxSize2 = 5000;

	/**
	 * The number of workers we will allocate at the first go, to start with
	 */
	public static int minSize2 = 1;

	/**
	 * When there is no worker idle at the time of allocation, how many we will
	 * allocate at once
	 */
	public static int growStep2 = 1;

	// Singleton instance
	private static SingletonPool instance = null;

	/**
	 * Creates a new entry for the pool: a started PoolWorker
	 */
	@Override
	public Object createObject()
	{
		// Create a new Worker and Start Up the Worker
		PoolWorker pw = new PoolWorker();
		pw.start();
		return pw;
	}

	/**
	 * Creates a new object pool
	 */
	private SingletonPool()
	{
		super(minSize2, maxSize2, growStep2);
	}

	// Get an instance of the object
	public static SingletonPool getInstance()
	{
		if (instance == null)
			instance = new SingletonPool();

		return instance;
	}
}
