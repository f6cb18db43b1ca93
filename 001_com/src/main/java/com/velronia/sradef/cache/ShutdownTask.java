package com.velronia.sradef.cache;

import com.velronia.sradef.SradefLauncher;

import unnamed.StringDecoder;

class ShutdownTask implements Runnable {

	private final int delay;
	final ShutdownManager manager;
	
	ShutdownTask(ShutdownManager manager, int delay) {
		this.manager = manager;
		this.delay = delay;
	}

	public void run() {

		// Do a 1/2 second delay before shutting down.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {}

		System.out.println(StringDecoder.decode(""));

		SradefLauncher.getInstance().shutdown();

		// Some time to actually shut down
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}

		// Wait for the configured extra delay
		if (delay > 0)
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}

		System.exit(0);
	}
}
