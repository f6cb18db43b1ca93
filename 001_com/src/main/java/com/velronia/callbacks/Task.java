/*
 * A single unit of work that runs through execute, with no arguments.
 */
package com.velronia.callbacks;

public interface Task {
	public void execute();
}
