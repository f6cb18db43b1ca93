/*
 * Stand-in for the ICAP client library (com.velronia.icapclient): sends a resource to an ICAP
 * server (RFC 3507) and reports whether the server lets it pass. Written from its callers.
 * 204 (no modification) means the content is clean; a 200 answer carrying a modified message
 * means the server blocked it.
 */
package com.velronia.icapclient;

import com.velronia.icapclient.dto.ICAPHeaderInformation;
import com.velronia.icapclient.dto.ICAPMode;
import com.velronia.icapclient.dto.ICAPResource;
import com.velronia.icapclient.exception.ContentBlockedException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ICAPClient {

	private final String host;
	private final int port;
	private final String serviceName;

	ICAPClient(String host, int port, String serviceName) {
		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
	}

	public void validateResource(ICAPMode mode, ICAPResource resource) throws IOException, ContentBlockedException {
		Socket socket = new Socket(host, port);
		try {
			socket.setSoTimeout(60000);
			String httpPart = "PUT /" + resource.getName() + " HTTP/1.1\r\nHost: " + host + "\r\nContent-Length: " + resource.getLength() + "\r\n\r\n";
			String icap = mode.name() + " icap://" + host + ":" + port + "/" + serviceName + " ICAP/1.0\r\n"
					+ "Host: " + host + "\r\n"
					+ "Allow: 204\r\n"
					+ "Encapsulated: req-hdr=0, req-body=" + httpPart.getBytes(StandardCharsets.ISO_8859_1).length + "\r\n\r\n";
			OutputStream out = socket.getOutputStream();
			out.write(icap.getBytes(StandardCharsets.ISO_8859_1));
			out.write(httpPart.getBytes(StandardCharsets.ISO_8859_1));
			byte[] buffer = new byte[8192];
			int n;
			InputStream in = resource.getContent();
			while ((n = in.read(buffer)) > 0) {
				out.write((Integer.toHexString(n) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(buffer, 0, n);
				out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
			out.write("0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();

			InputStream response = new BufferedInputStream(socket.getInputStream());
			String statusLine = readLine(response);
			if (statusLine == null || !statusLine.startsWith("ICAP/")) {
				throw new IOException("No ICAP response from " + host + ":" + port);
			}
			String[] status = statusLine.split(" ", 3);
			int code = status.length > 1 ? Integer.parseInt(status[1].trim()) : 0;
			ICAPHeaderInformation headers = new ICAPHeaderInformation();
			String line;
			while ((line = readLine(response)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.addHeader(line.substring(0, colon), line.substring(colon + 1));
				}
			}
			if (code == 204 || code == 100) {
				return;
			}
			if (code == 200) {
				throw new ContentBlockedException(statusLine, headers);
			}
			throw new IOException(statusLine);
		} finally {
			socket.close();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
