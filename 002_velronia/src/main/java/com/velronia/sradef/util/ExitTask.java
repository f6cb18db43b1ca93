/*
 * Runs on its own thread for ExitController.exitWithReport. It waits half a second, stops the
 * Launcher, waits five seconds plus the configured delay when positive, then exits with status 0.
 */
package com.velronia.sradef.util;

import com.velronia.sradef.Launcher;

import unnamed.StringDecoder;

class ExitTask implements Runnable {
	final private int delay;
	final ExitController controller;
	
	ExitTask(ExitController controller, int delay) {
		this.controller = controller;
		this.delay = delay;	
	}
	
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException ex) {
		}
		System.out.println(StringDecoder.decode(""));
									
		Launcher.getInstance().stop();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException ex) {
		}

		if (this.delay > 0) {
			try {
				Thread.sleep(this.delay);
			} catch (InterruptedException ex) {}
		}
		System.exit(0);
	}//EOF
}
