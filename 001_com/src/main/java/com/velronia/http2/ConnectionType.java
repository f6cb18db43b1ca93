package com.velronia.http2;

/**
 * How UrlFetcher connects: straight to the server, through the proxy, or as the URL itself says.
 */
public enum ConnectionType {
	URL, DIRECT, PROXY
}
