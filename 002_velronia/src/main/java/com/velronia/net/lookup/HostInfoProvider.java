/*
 * Lazily created singleton that, when constructed, fetches a properties text over HTTP with a
 * timeout argument of 30000. It keeps the current version, the latest version and a licensed flag
 * read from that text. Callers compare the versions through isUpdateAvailable and can call
 * fetchVersionInfo again to refresh them.
 */
package com.velronia.net.lookup;

import com.velronia.http.HttpFetcher;
import com.velronia.codes.PropertiesReader;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.NetworkAddresses;

import java.io.IOException;

import unnamed.StringDecoder;

public class HostInfoProvider {
	private static HostInfoProvider INSTANCE = null;
	private String latestVersion;
	private String currentVersion;
	private boolean licensed;
	
	private HostInfoProvider() throws ErrorCodeException {
		fetchVersionInfo();
	}

	/**
	 * The first call performs the network fetch; if it throws, INSTANCE stays null and the next
	 * call tries again.
	 */
	public static HostInfoProvider getInstance() throws ErrorCodeException {
		if(INSTANCE == null) INSTANCE = new HostInfoProvider();
		return INSTANCE;
	}
	
	/**
	 * True only when a non-empty latest version differs from the current one, e.g. latest 2
	 * against current 1; a null current with a non-empty latest also counts.
	 */
	public boolean isUpdateAvailable() {
		if (latestVersion != null && !latestVersion.isEmpty() && !latestVersion.equals(currentVersion)) return true;else return false;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}
	
	public void fetchVersionInfo() throws ErrorCodeException {
		try {
			HttpFetcher httpHelper = new HttpFetcher(); 			
			String latestVersion = httpHelper.fetchText(StringDecoder.decode(""), 30000);
			PropertiesReader propertiesReader = new PropertiesReader(latestVersion);
			if(propertiesReader.isLoaded()) {
				currentVersion = propertiesReader.getValue("");
				this.latestVersion = propertiesReader.getValue("");
				licensed = propertiesReader.getValue(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));
			} else {
				// Thrown before any field is set, so values from an earlier fetch remain.
				throw new ErrorCodeException (StringDecoder.decode(""));
			}			
		} catch (IOException e) {
			// Keeps the IOException as the cause and appends its message to the text.
			throw new ErrorCodeException (StringDecoder.decode("") + e.getMessage(), e);
		}
	}


	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * @return the host name of this server
	 */
	public String getHostName() {
		// Independent of the fetched properties.
		return NetworkAddresses.getLocalHostName();
	}
	

}
