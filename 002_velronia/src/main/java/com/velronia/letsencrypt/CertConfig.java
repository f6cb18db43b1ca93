/*
 * Read-only configuration contract giving host name, email, web root path, challenge type,
 * location and data folder as strings.
 */
package com.velronia.letsencrypt;

public interface CertConfig {

	public abstract String getHostName();

	public abstract String getEmail();

	public abstract String getWebRootPath();

	public abstract String getChallengeType();

	public abstract String getLocation();

	public abstract String getDataFolder();
}
