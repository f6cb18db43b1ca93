package com.velronia.sradef.plugins;

/**
 * Lifecycle is the interface that must be implemented 
 * by plugins to go through the lifecycle of being 
 * started and stopped.
 *
 */
public interface Lifecycle {
	
	/**
	 * Starts a plugin or another resource. It is called when 
	 * the plugin's class has been loaded.
	 */
	public void start();

	/**
	 * Releases resources when killed.
	 */
	public void stop();
}
