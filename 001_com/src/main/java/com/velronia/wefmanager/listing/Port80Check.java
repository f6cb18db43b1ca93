package com.velronia.wefmanager.listing;

import com.velronia.sradef.model.Settings;

public class Port80Check {
	
	/*
	 * Returns:
	 * 0:	Port 80 not running
	 * 1:	Port 80 was configured but it did not listen successfully
	 * 2: 	Port 80 is running
	 */
	public static int getPort80Status() {
		String s = System.getProperty("http.successfully.listening.on.port.80");
		if ( s != null ) return 2; // Which means that is running 
		
		int httpPort1 = Settings.getInstance().getIntOrDefault("httpPort", 0);
		int httpPort2 = Settings.getInstance().getIntOrDefault("httpPort2", 0);
		if ( httpPort1 == 80 || httpPort2 == 80 ) {
			return 1;
		}
		
		return 0;
	}

}
