/*
 * Extends BaseSocketClient, sets its default port to 19 at construction and exposes the inherited
 * inputStream. It also declares numeric CODE_ constants, two of which share the value 19.
 */
package com.velronia.dns;

import java.io.InputStream;

public final class ProtocolSession extends BaseSocketClient {
	public static final int CODE_BEGIN = 19;
	public static final int CODE_HEADER = 17;
	public static final int CODE_END = 19;
	public static final int CODE_DATA = 11;
	public static final int CODE_ERROR = 15;
	
	public InputStream getInputStream() {
		return inputStream;
	}

	public ProtocolSession() {
		super();
		setDefaultPort(19);
	}

}
