package com.velronia.letsencrypt;

public interface CertificateInfo {
	public String getDomain();
	public String getLocation();
	public String getChainPath();
	public String getKeyPath();
	public String getCertPath();
}
