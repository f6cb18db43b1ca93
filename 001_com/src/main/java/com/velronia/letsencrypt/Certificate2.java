package com.velronia.letsencrypt;

import java.net.URL;

public class Certificate2 {
	private String keyPath;
	private String domain;
	private URL url;
	private long expiration;
	private String location;
	private long renewalTime;
	
	public Certificate2( String location, String domain, String keyPath){
		this.location = location;
		this.domain = domain;
		this.keyPath = keyPath;
	}
	public String getKeyPath() {
		return keyPath;
	}
	public long getExpiration() {
		return expiration;
	}
	public void setRenewalTime(long time) {
		this.renewalTime = time;
	}
	public String getDomain() {
		return domain;
	}
	public URL getUrl() {
		return url;
	}
	public void setUrl( URL url) {
		this.url = url;
	}
	public String getLocation() {
		return location;
	}
	public long getRenewalTime() {
		return renewalTime;
	}
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}
}
