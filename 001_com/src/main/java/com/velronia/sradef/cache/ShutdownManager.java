package com.velronia.sradef.cache;

import com.velronia.sradef.model.Settings;

import unnamed.StringDecoder;

public class ShutdownManager {

	private long startTime = System.currentTimeMillis();
	private static ShutdownManager instance = null;

	private ShutdownManager() {
		// Do nothing. Made it private to ensure it's singleton
	}

	public void exitWithMessage(final String exceptionMessage) {
		Runnable r = new Runnable() {
			public void run() {
				System.exit(0);
			}
		};

		// Publish the message before exiting
		BuildRunner.verbose = true;
		BuildRunner.lastOutput = exceptionMessage;
		
		new Thread(r).start();
	}
	
	public static ShutdownManager getInstance() {
		if (instance == null)
			instance = new ShutdownManager();
		return instance;
	}

	public void scheduleRestart(String message) {

		// Get the restart delay
		int delay = Settings.getInstance().getIntOrDefault(StringDecoder.decode(""), 0);

		// Shut down the server in a separate thread
		ShutdownTask r = new ShutdownTask(this, delay);
		
		// Mark the state as stopped and publish the message
		BuildRunner.stopped = true;
		BuildRunner.verbose = true;
		try {
		  BuildRunner.lastOutput = message;
		} catch (Exception e) {}
		
		new Thread(r).start();
	}

	public long getStartTime() {
		return this.startTime; 
	}
}
