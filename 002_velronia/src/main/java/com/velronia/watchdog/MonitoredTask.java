package com.velronia.watchdog;

/**
 * Objects that need to be polled periodically by the
 * Watchdog must implement this interface
 * 
 *
 */
public interface MonitoredTask {

	/**
	 * A name to help identify the Monitored Task
	 * 
	 * @return a friendly name for this Monitored Task. 
	 */
	String getName2();
	

	/**
	 * Allows the task to do whatever it needs to do. 
	 * The call set the State of this task as running. The 
	 * task class is then responsible to honor the state. 
	 * In other words, if the instance is in running state
	 * then it must perform the required function. If the 
	 * instance is in not running state then it must clean 
	 * up after itself (if any cleaning is needed) and 
	 * return. Watchdog calls call getName2 and setRunning
	 * methods only. 
	 * 
	 * @param running
	 */
	void setRunning(boolean running);
	
}
