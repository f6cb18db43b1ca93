/*
 * Reads the public IP and the address used in URLs once, at construction, so hasIpChanged can
 * report a mismatch between them.
 */
package com.velronia.wefmanager.listing;

import com.velronia.errors.AppException;
import com.velronia.base.net.MarkupWriter;
import com.velronia.sradef.model.Settings;

public class PublicIpInfo {
	private String publicIp;
	private String publicIpUrl;

	public String getPublicIpUrl() {
		return publicIpUrl;
	}

	public PublicIpInfo() {

		try {
			MarkupWriter mw = MarkupWriter.getInstance();
			publicIp = mw.getPublicIp();
			// Uses the publicIPForUrl setting, which defaults to the host address; an AppException
			// from any call here leaves both values empty.
			publicIpUrl = Settings.getInstance().getValue("publicIPForUrl", mw.getHostAddress());
		} catch (AppException e) {
			publicIp = "";
			publicIpUrl = "";
		}



	}

	public boolean hasIpChanged() {

		if (publicIp != null && !publicIp.isEmpty()) {

			if (publicIpUrl.equals(publicIp)) {
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}

	}

	public String getPublicIp() {
		return publicIp;
	}

}
