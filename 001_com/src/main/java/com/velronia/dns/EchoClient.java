/*
 * A socket client that defaults to port 7 and exposes its inherited input stream for reading the
 * echoed data.
 */
package com.velronia.dns;

import java.io.InputStream;

public final class EchoClient extends BaseSocketClient {
	public static final int ECHO_PORT = 7;
  public InputStream getStream() { return inputStream; }
  public EchoClient() { setDefaultPort(ECHO_PORT); }
}
