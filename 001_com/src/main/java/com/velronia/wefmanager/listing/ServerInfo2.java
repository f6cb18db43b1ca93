/*
 * Singleton that forwards every call to VersionInfo's instance at call time, so it holds no state
 * of its own.
 */
package com.velronia.wefmanager.listing;

import com.velronia.wefmanager.core.VersionInfo;

public class ServerInfo2 {

	private static ServerInfo2 instance = null;

	public boolean isReady() {
		return  VersionInfo.getInstance().isAvailable();
	}

	public String getProductName() {
		return  VersionInfo.getInstance().getTextBeforeMarker();
	}

	public String getVersion() {
		return  VersionInfo.getInstance().getValueAfterMarker();
	}

	private ServerInfo2() {}

	public static ServerInfo2 getInstance() {

		if (instance == null) {
			instance = new ServerInfo2();
		}
		return instance;
	}

	/**
	 * Each getter maps to one VersionInfo method under another name: getServerUrl to getVersion,
	 * getVendor to readLocalCopy, getHomeDirectory to getSegment.
	 */
	public String getServerUrl() {
		return  VersionInfo.getInstance().getVersion();
	}

	public String getVendor() {
		return  VersionInfo.getInstance().readLocalCopy();
	}

	public String getHomeDirectory() {
		return  VersionInfo.getInstance().getSegment();
	}

}
