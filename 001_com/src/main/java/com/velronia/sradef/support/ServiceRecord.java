package com.velronia.sradef.support;

/**
 * An item record that a service provider lists for the session (see ProviderRegistry).
 */
public interface ServiceRecord {

	String buildKey(String baseUrl, String serviceName);

	long getTimestamp();

	String getName2();
}
