/*
 * Reads a connected socket's whole input as text. The constructor stores DAYTIME_PORT in
 * connectTimeout, so the one-argument connect methods use port 13.
 */
package com.velronia.dns.lookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ReadAllSocket extends AbstractSocket {
	private char buf[] = new char[64];
	public final static int DAYTIME_PORT = 13;

	/**
	 * Loops in 64-char chunks until read returns -1 at end of stream, so it returns only after the
	 * peer closes; with a positive soTimeout a stall throws SocketTimeoutException. The platform
	 * default charset is used.
	 */
	public  String readAll() throws IOException {
		String returnThis;
		BufferedReader reader;
		int charsRead = 0;

		StringBuffer sb = new StringBuffer(buf.length);

		reader = new BufferedReader(new InputStreamReader(inputStream));

		while ((charsRead = reader.read(buf, 0, buf.length)) > 0)
			sb.append(buf, 0, charsRead);

		returnThis = sb.toString();

		return returnThis;
	}
	
	public ReadAllSocket(){
		setConnectTimeout(DAYTIME_PORT);
	}
}
