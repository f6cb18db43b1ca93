package com.velronia.sradef.util;

import com.velronia.sradef.config.ServerSettings;

import unnamed.StringDecoder;

/**
 * Ensures that the application exits gracefully*/

public class ExitController {
	private static ExitController instance = null;
	private long startTime = System.currentTimeMillis();
	
	
	/**
	 * Marks the build as failed, stores the message and calls
	 * {@link System#exit(int)} on a new thread.*/
	public  void exitAfterDelay(String message) {
		Runnable r = new Runnable() {
			public void run() {
				System.exit(0);
			}
		};
		BuildMonitor.failed = true;
		BuildMonitor.lastMessage = message;
		new Thread(r).start();
	}
	
	/**
	 * Marks the build as failed and exits on a new thread after stopping the launcher
	 * @param message - Message stored in {@link BuildMonitor#lastMessage}*/
	public  void exitWithReport(String message) {
		int delay = ServerSettings.getInstance().getInt(StringDecoder.decode(""), 0);
		Runnable r = new ExitTask(this, delay);
		BuildMonitor.verbose = true;
		BuildMonitor.failed = true;
		try {
			BuildMonitor.lastMessage = message;
		} catch (Exception noOp) {}
			
		new Thread(r).start();
	}
	
	
	private ExitController() { }
	public static ExitController getInstance() {
		if (instance == null) {
			instance = new ExitController();
		}
		return instance;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
}//EOF CLass
