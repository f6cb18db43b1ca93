/*
 * Stand-in for the ICAP client library (com.velronia.icapclient): the content sent to the ICAP
 * server. Written from its callers.
 */
package com.velronia.icapclient.dto;

import java.io.InputStream;

public class ICAPResource {

	private final String name;
	private final InputStream content;
	private final long length;

	public ICAPResource(String name, InputStream content, long length) {
		this.name = name;
		this.content = content;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public InputStream getContent() {
		return content;
	}

	public long getLength() {
		return length;
	}
}
