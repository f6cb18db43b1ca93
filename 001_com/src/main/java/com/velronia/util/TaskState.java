package com.velronia.util;

/**
 * Holds the name of the thread that created it and a priority.
 */

public class TaskState {
	protected String threadName = Thread.currentThread().getName();
	protected int priority;



	public int getPriority() {
		return priority;
	}

	/**
	 * @return the name of the creating thread
	 */
	public String getThreadName() {
		return threadName;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

}
