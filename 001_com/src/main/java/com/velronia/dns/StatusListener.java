package com.velronia.dns;

import java.util.EventListener;

/**
 * Receives the status events of a protocol session.
 */
public interface StatusListener extends EventListener {

	public void onStatus(StatusEvent event);

	public void log(StatusEvent event);
}
