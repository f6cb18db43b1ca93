/*
 * Reports 2 when the listening system property is set, 1 when either configured HTTP port is 80,
 * and 0 otherwise.
 */
package com.velronia.wefmanager.model;

import com.velronia.sradef.config.ServerSettings;

public class PortStatus {
	public static int getHttpPortStatus() {
		if (System.getProperty("http.successfully.listening.on.port.80") != null) {
			return 2;
		}
		
		// An unset port setting defaults to 0, so it never counts as 80.
		int port = ServerSettings.getInstance().getInt("httpPort", 0);
		if (port == 80)
			return 1;
		
		port = ServerSettings.getInstance().getInt("httpPort2", 0);
		if (port == 80)
			return 1;
		
		return 0;
			
	}
}
