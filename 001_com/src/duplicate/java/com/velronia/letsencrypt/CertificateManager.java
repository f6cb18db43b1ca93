package com.velronia.letsencrypt;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Properties;

public interface CertificateManager {

	public void initialize() throws LetsEncryptException;
	
	public URI getDirectoryUri() throws LetsEncryptException;
	
	public File fetchCertificate( final String key, final String cert, final String hostName) throws LetsEncryptException;
	
	public Properties getProperties(boolean readFile);

	public Properties getCachedProperties();

	public Certificate2 getCertificate() throws LetsEncryptException;

	public List<HostEntry> getDomains() throws LetsEncryptException;

	public void register( CertificateInfo certificateInfo) throws LetsEncryptException;

	public Certificate2 getCertificateInfo() throws LetsEncryptException;

}
