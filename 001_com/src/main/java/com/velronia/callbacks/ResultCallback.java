/*
 * Receives a TaskState value through its single onResult method.
 */
package com.velronia.callbacks;

import com.velronia.util.TaskState;

public interface ResultCallback {
	public void onResult(TaskState state);
}
