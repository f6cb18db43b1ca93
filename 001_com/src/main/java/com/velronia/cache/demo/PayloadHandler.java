package com.velronia.cache.demo;

/**
 * This interface is used by classes that intend to accept work from the 
 * worker
 */
public interface PayloadHandler
{
	/**
	 * This method is called by the Worker, once a job arrives. This method
	 * should return at the earliest so the worker can return back to the pool
	 */
	public void handle(Object payload);
	
}
