package com.velronia.http;

/**
 * The kinds of request UrlFetcher opens: a plain HTTP request, a streamed one, or a file.
 */
public enum RequestType {
	HTTP, STREAM, FILE;
}
