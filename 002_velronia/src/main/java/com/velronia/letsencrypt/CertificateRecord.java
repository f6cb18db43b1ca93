/*
 * Holds one certificate's host name, challenge type and location, which are fixed at construction,
 * plus a certificate URL and notBefore/notAfter times that setters fill in afterwards. Until they
 * are set, both times read as 0 and the URL reads as null, so readers must treat those values as
 * unknown.
 */
package com.velronia.letsencrypt;

import java.net.URL;

public class CertificateRecord {

	/**
	 * The unit of these times is whatever the callers of the setters use; nothing here converts or
	 * checks them, including the order of notBefore and notAfter.
	 */
	private long notAfter;
	private long notBefore;
	private URL certUrl;
	private String hostName;
	private String challengeType;
	private String location;
	
	public long getNotAfter() {
		return notAfter;
	}

	public CertificateRecord(String hostName, String challengeType, String location) {
		this.hostName = hostName;
		this.challengeType = challengeType;
		this.location = location;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setCertUrl(URL url) {
		this.certUrl = url;
	}
	
	public void setNotBefore(long notBefore) {
		this.notBefore = notBefore;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public long getNotBefore() {
		return notBefore;
	}

	public void setNotAfter(long notAfter) {
		this.notAfter = notAfter;
	}

	public URL getCertUrl() {
		return certUrl;
	}

	public String getChallengeType() {
		return challengeType;
	}
	
}
