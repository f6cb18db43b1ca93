/*
 * When run, shuts down the database held by the server singleton, has the server manager singleton
 * check its connection, then logs at level 20000.
 */
package com.velronia.wefmanager;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.records.DerbyServer;

import unnamed.StringDecoder;

/**
 * <p>Housekeeping task for the database servers</p>
 *
 */
public class RecycleBinCleanupTask implements Runnable {

	@Override
	public void run() {
		
		DerbyServer srv = null;
		// Each step is skipped when its getInstance returns null.
		if ((srv=DerbyServer.getInstance()) != null) {
			srv.shutdownDatabase();
		}
		
		com.velronia.wefmanager.db.DerbyServerManager dao = null;
		if ((dao=com.velronia.wefmanager.db.DerbyServerManager.getInstance())!=null) {
			dao.checkConnection();
		}

		PerfLog.logAt(20000, this, StringDecoder.decode(""));
	
	}

}
