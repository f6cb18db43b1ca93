/*
 * A callback pair that receives a StatusEvent, with one method for a result and one for a failure.
 */
package com.velronia.dns;

import java.util.EventListener;

public interface ResultListener extends EventListener {
	void onResult (StatusEvent e);
	void onFailure (StatusEvent e);
}
