package com.velronia.wefmanager.launcher;

import com.velronia.util.FileUtils2;
import com.velronia.sradef.Launcher;

/**
 * Launches the SraDef application and keeps this process running until it is told to stop.
 */
public class AppRunner {

	private static AppRunner me = null;
	private static boolean shutdownFlag = false;
	
	public static AppRunner getInstance() {
		if (me == null) {
			me = new AppRunner();
		}
		return me;
	}

	public static void main(String[] args) {
		// This will launch the application
		Launcher.main(args);
		
		System.out.println(unnamed.A.j("") + System.getProperty(unnamed.A.j("")));
		while (!shutdownFlag) {
			FileUtils2.sleep(20000);
			System.out.println(unnamed.A.j(""));
		}

	}
	
	public static void stop(String [] args) {
		System.out.println(unnamed.A.j(""));
		shutdownFlag = true;
		System.exit(0);
	}
	
	public static void restart(String [] args) {
		System.out.println(unnamed.A.j(""));
		main(args);
	}

	private AppRunner() {
	}
}
