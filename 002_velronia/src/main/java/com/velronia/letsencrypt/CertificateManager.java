/*
 * Contract for a certificate manager that is set up from a CertConfig and then creates or renews
 * certificates and reports records, the server URI, settings as NameValuePair lists and
 * properties. Methods that can fail declare LetsEncryptException. The two property getters and
 * getSettings' sibling readers of raw Properties declare no exception, so they must report trouble
 * through their return value.
 */
package com.velronia.letsencrypt;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Properties;

public interface CertificateManager {

	public abstract void configure(CertConfig config) throws LetsEncryptException;

	public abstract Properties getProperties(boolean reload);

	public abstract File createCertificate(String hostName, String challengeResponseFolder, String type) throws LetsEncryptException;

	public abstract void renew() throws LetsEncryptException;

	public abstract CertificateRecord getCertificateInfo() throws LetsEncryptException;

	public abstract URI getServerUri() throws LetsEncryptException;

	public abstract List<NameValuePair> getSettings() throws LetsEncryptException;

	public abstract Properties getStoredProperties();

	public abstract void saveProperties() throws LetsEncryptException;

	public abstract CertificateRecord getCurrentCertificate() throws LetsEncryptException;

}
