package com.velronia.w.callbacks;

/**
 * Receives log messages together with a level and a process id.
 */
public interface LogListener {

	public void log(int level, String input, int processId);
}
