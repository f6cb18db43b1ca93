package com.velronia.dns.lookup;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventNotifierTest {

	@Test
	public void eachListenerHearsTheEventsUntilItIsRemoved() {
		final List<String> heard = new ArrayList<String>();
		StatusListener listener = new StatusListener() {
			@Override
			public void onEventReported(ServerEvent event) {
				heard.add(event.getPort() + ":" + event.getText());
			}

			@Override
			public void onEventFired(ServerEvent event) {
				heard.add(event.getName() + ":" + event.getText());
			}
		};
		EventNotifier notifier = new EventNotifier(this);
		notifier.addListener(listener);
		notifier.notifyStringChange("connect", "mx1");
		notifier.notifyIntChange(25, "open");
		assertEquals(1, notifier.listenerCount());
		notifier.removeListener(listener);
		notifier.notifyStringChange("quit", "mx1");
		assertEquals(0, notifier.listenerCount());
		assertEquals("[connect:mx1, 25:open]", heard.toString());
	}
}
