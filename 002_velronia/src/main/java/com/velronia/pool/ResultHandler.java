package com.velronia.pool;

/** 
 *
 * A ResultHandler receives the result of a unit of work that it (or some other thread) has requested.
 * 
 */

public interface ResultHandler
{
	public void handle(Object result);
}
