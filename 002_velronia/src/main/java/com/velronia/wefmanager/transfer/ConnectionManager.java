/*
 * Owns one UDP transfer server. connect reads the port from ServerSettings, starts a UdpServer
 * backed by BlockTransferServer, sets the connected flag and installs FileResolver as
 * SlotManager's path resolver. disconnect closes whichever server was created.
 */
package com.velronia.wefmanager.transfer;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.transfer.BlockTransferServer;
import com.velronia.transfer.SlotManager;
import com.velronia.transfer.UdpServer;

import java.io.IOException;

import unnamed.StringDecoder;

public class ConnectionManager {

	private static ConnectionManager instance = null;
	private boolean connected;
	private UdpServer connection;

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		if (connection != null) {
			connection.close();
		}
	}

	public void connect() {
		try {
			int port = ServerSettings.getInstance().getInt("", 21000);
			// A configured port of zero or less skips startup entirely, and nothing in the
			// manager's state changes.
			if (port <= 0) {
				return;
			}

			connection = new UdpServer(port, new BlockTransferServer());
			connection.start(true);

			connected = true;

			SlotManager.getInstance().setPathResolver(new FileResolver());

		} catch (IOException e) {
			// An IOException from creating or starting the server is logged at level 40000 and
			// clears connected. Any other Throwable is logged with its class name but leaves the
			// flag as it was.
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			connected = false;
		} catch (Throwable t) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + t.getClass().getName() + StringDecoder.decode("") + t.getMessage());
		}

	}

	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	private ConnectionManager() {

	}

}
