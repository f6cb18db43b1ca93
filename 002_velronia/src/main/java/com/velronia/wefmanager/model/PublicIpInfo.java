package com.velronia.wefmanager.model;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.net.lookup.HostInfoProvider;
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
			HostInfoProvider hip = HostInfoProvider.getInstance();
			this.currentIp = hip.getPublicIp();
			this.storedIp = ServerSettings.getInstance().getString("publicIPForUrl", hip.getFallbackIp());
		} catch (ErrorCodeException e) {
			currentIp = "";
			storedIp = "";
		}
	}
}
