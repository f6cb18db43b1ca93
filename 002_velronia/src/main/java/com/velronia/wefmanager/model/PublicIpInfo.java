/*
 * Captures the machine's current public IP and the IP stored in server settings once, at
 * construction, so hasIpChanged compares that snapshot and not live values.
 */
package com.velronia.wefmanager.model;

import com.velronia.base.net.MarkupWriter;
import com.velronia.errors.AppException;
import com.velronia.sradef.config.ServerSettings;

public class PublicIpInfo {
	private String currentIp;
	private String storedIp;
	public String getCurrentIp() {
		return currentIp;
	}

	public String getStoredIp() {
		return storedIp;
	}

	public boolean hasIpChanged() {
		// A null or empty current IP, which a failed lookup leaves, counts as no change.
		if (currentIp == null || currentIp.isEmpty()) {
			return false;
		}
		if (storedIp.equals(currentIp)) {
			return false;
		}
		return true;
	}

	public PublicIpInfo() {
		try {
			MarkupWriter hip = MarkupWriter.getInstance();
			this.currentIp = hip.getPublicIp();
			this.storedIp = ServerSettings.getInstance().getString("publicIPForUrl", hip.getHostAddress());
		} catch (AppException e) {
			currentIp = "";
			storedIp = "";
		}
	}
}
