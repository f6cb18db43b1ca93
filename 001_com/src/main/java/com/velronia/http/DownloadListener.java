package com.velronia.http;

/**
 * Told of each block that HttpFetcher writes while it downloads; returning false stops the download.
 */
public interface DownloadListener {

	public boolean onProgress(long contentLength, long total, int lastRead);
}
