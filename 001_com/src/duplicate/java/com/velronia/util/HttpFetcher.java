/*
 * Fetches a URL by hand over a plain or TLS socket: it writes the request lines, reads the status
 * line and headers, reads the body only when the parsed headers allow it, and copies everything
 * into a FetchDetails. fetchUrl follows 3xx redirects by calling itself with a deeper depth until
 * MAX_PATH_DEPTH, and fetch turns the collected hop list into first-to-last order. The class also
 * serves as a LineRewriter for mail messages. rewrite depends on the shared context field, which
 * parseMessage or setContext must set first.
 */
package com.velronia.util;

import com.velronia.app.error.AppException;
import com.velronia.app.mail.mime.AttachmentProcessor;
import com.velronia.mail.attach.LineRewriter;
import com.velronia.mail.attach.MailMessage;
import com.velronia.mail.attach.MimeParser;
import com.velronia.core.log.Logger2;

import strings.StringDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.X509Certificate;

public class HttpFetcher implements LineRewriter {
	/**
	 * Converter passed to HtmlLinkRewriter by rewrite; it stays null until parseMessage or
	 * setContext stores one.
	 */
	private StringConverter context;

	/**
	 * Holds one raw exchange; certificates and secure are set only by openSslConnection, so plain
	 * responses keep null and false.
	 */
	private static class Response {
		String statusLine;
		String headers;
		String body;
		List<X509Certificate> certificates;
		boolean secure;
	}

	/**
	 * URL.getPort returns -1 when the URL names no port, so any value at or below zero falls back
	 * to 80.
	 */
	private Response openPlainConnection(String url, String host, int port, String path) throws UnknownHostException, IOException, AppException {
		if (port <= 0) {
			port = 80;
		}
		SocketFactory sf = SocketFactory.getDefault();
		Socket socket = sf.createSocket(host, port);
		return sendRequest(host, port, path, socket);
	}

	/**
	 * Same port fallback as the plain path, with 443, plus capture of the peer certificate chain
	 * during the handshake.
	 */
	private Response openSslConnection(String url, String host, int port, String path) throws UnknownHostException, IOException, AppException {
		if (port <= 0)
			port = 443;
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		SSLSocket socket = (SSLSocket) factory.createSocket(host, port);

		// Final so the anonymous listener can capture it; the listener fills it when the handshake
		// completes.
		final List<X509Certificate> certChain = new ArrayList<X509Certificate>();
		boolean secure = true;
		try {
			socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
				@Override
				public void handshakeCompleted(HandshakeCompletedEvent event) {
					try {
						for (X509Certificate cert : event.getPeerCertificateChain())
							certChain.add(cert);
					} catch (SSLPeerUnverifiedException e) {
						Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
					}
				}
			});
			// Only SSLHandshakeException is rethrown; any other IOException from the handshake is
			// swallowed, and the request is still sent on this socket.
			socket.startHandshake();
		} catch (IOException e) {
			if (e instanceof SSLHandshakeException) {
				// An untrusted certificate fails the fetch; it is not retried without certificate checks
				throw e;
			}
		}
		// Eight-second read timeout, set only on TLS sockets; a stalled read then throws an
		// IOException, which fetchUrl records as the error.
		socket.setSoTimeout(8000);
		Response response = sendRequest(host, port, path, socket);
		response.secure = secure;
		response.certificates = certChain;
		return response;
	}

	private SSLSocketFactory createTrustAllSocketFactory() {
		TrustManager[] trustAllCerts = new TrustManager[] {
				new X509TrustManager() {
					@Override
					public java.security.cert.X509Certificate[] getAcceptedIssuers() {
						return null;
					}
					@Override
					public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
					}
					@Override
					public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
					}
				}
		};

		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom()); 
			return sc.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		} catch (KeyManagementException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}

	/**
	 * Writes the request, flushes, reads the response up to the blank line, and reads the body
	 * only if FetchDetails.isDisplayable accepts the headers; otherwise the body is an empty
	 * string.
	 */
	private Response sendRequest(String host, int port, String path, Socket socket) throws IOException, AppException {
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));

		out.println(new StringBuilder(StringDecoder.decode("")).append(path).append(StringDecoder.decode("")).toString());
		out.println(new StringBuilder(StringDecoder.decode("")).append(host).toString());
		out.println(StringDecoder.decode(""));
		out.println(StringDecoder.decode(""));
		out.println(StringDecoder.decode(""));
		// The empty line ends the request header block, so the server starts answering.
		out.println();

		out.flush();

		// PrintWriter never throws on write failures, so checkError is the only signal; the host
		// and port go into the AppException text.
		if (out.checkError())
			throw new AppException(new StringBuilder(StringDecoder.decode(""))
		.append(host).append(StringDecoder.decode("")).append(port).toString());

		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		// Read the status line and the headers up to the first empty line
		String inputLine;
		StringBuffer headers = new StringBuffer();
		String statusLine = null;
		// Example: for "HTTP/1.1 302 Found", then "Location: x", then an empty line, statusLine
		// gets the first line and headers gets "Location: x\r\n". If the stream ends before any
		// line arrives, statusLine stays null.
		while ((inputLine = in.readLine()) != null) {
			if (inputLine.isEmpty())
				break;
			if (statusLine == null) {
				statusLine = inputLine;
				continue;
			}
			headers.append(inputLine).append("\r\n");
		}
		FetchDetails headerDetails = new FetchDetails();
		headerDetails.setRaw(headers.toString());
		headerDetails.parseHeaders();
		StringBuffer buffer = new StringBuffer();
		// When the headers are not displayable, the rest of the stream is left unread and the
		// socket is closed.
		if (headerDetails.isDisplayable()) {
			while ((inputLine = in.readLine()) != null) 
				buffer.append(inputLine).append("\r\n");
		}
		in.close();
		out.close();
		socket.close();
		Response response = new Response();
		response.statusLine = statusLine;
		response.headers = headers.toString();
		response.body = buffer.toString();
		return response;
	}

	/**
	 * Stack overflow can occur if follow path is too deep.
	 */
	private final static int MAX_PATH_DEPTH = 20;	
	/**
	 * Builds the request path, picks TLS or plain by the URL protocol, fills details from the
	 * response and follows a redirect when one applies. The listed exceptions become an error text
	 * on details instead of propagating.
	 */
	private FetchDetails fetchUrl(String url, int depth) {			
		FetchDetails details = new FetchDetails();
		try {
			URL urlo = new URL(url);
			String host = urlo.getHost();
			int port = urlo.getPort();
			// Path and query concatenated; each part is an empty string when absent, and the query
			// gets its separator only when it is present.
			String path = new StringBuilder(
					urlo.getPath() == null || urlo.getPath().isEmpty() ? "" : urlo.getPath())
					.append(urlo.getQuery() == null ? "" :
						new StringBuilder(StringDecoder.decode("")).append(urlo.getQuery()).toString()).toString();
			Response response;
			if (urlo.getProtocol().equalsIgnoreCase(StringDecoder.decode(""))) {
				details.setMultipart(true);
				response = openSslConnection(url, host, port, path);
			}
			else {
				response = openPlainConnection(url, host, port, path);
			}
			details.parseStatusLine(response.statusLine);
			details.setRaw(response.headers);
			details.setTransferEncoding(response.body);
			details.setInline(response.secure);
			details.setCertificates(response.certificates);
			details.setFileNameHint(urlo.getPath());
			details.setContentId(host);
			// True exactly when this response was fetched at the depth cap, so no further redirect
			// will be followed from it.
			details.setSigned(depth >= MAX_PATH_DEPTH);

			String location;
			// Returns unless the status is in 300..399, the depth is below the cap and the header
			// is present. Example: a 302 at depth 3 with the header is followed, a 200 is
			// returned, and a 302 at depth 20 is returned.
			if (!(details.getStatus() >= 300) || !(details.getStatus() < 400)
					|| depth >= MAX_PATH_DEPTH || (location = details.getHeader("")) == null)
				return details; 

			/*
			 * An absolute location is followed as it is; otherwise it is
			 *  resolved against the protocol, host, port and path of the current URL.
			 */
			try {
				// Used only as a parse check; a MalformedURLException means the location is
				// relative and has to be resolved.
				new URL(location);
			} catch (MalformedURLException e) {
				// Locations with this prefix are joined to the protocol, the host and the port,
				// with the port left out when the URL has none.
				if (location.startsWith("")) {
					location = new StringBuilder(urlo.getProtocol()).append(StringDecoder.decode("")).append(urlo.getHost())
							.append(urlo.getPort() < 0 ? "" :
								new StringBuilder(StringDecoder.decode("")).append(urlo.getPort()).toString())
								.append(location).toString();
				}
				else {
					String relativePath = urlo.getPath();
					if (relativePath != null) {
						// The loop stops before the last element from splitPath, so the final
						// segment of the current path is dropped and the location is resolved
						// against its parent.
						String[] parts = FileUtils2.splitPath(relativePath);
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < parts.length - 1; i++)
							sb.append("").append(parts[i]);
						location = new StringBuilder(urlo.getProtocol()).append(StringDecoder.decode("")).append(urlo.getHost())
								.append(urlo.getPort() < 0 ? "" :
									new StringBuilder(StringDecoder.decode("")).append(urlo.getPort()).toString())
									.append(sb.toString()).append("").append(location).toString();
					}
					else {
						location = new StringBuilder(urlo.getProtocol()).append(StringDecoder.decode("")).append(urlo.getHost())
								.append(urlo.getPort() < 0 ? "" :
									new StringBuilder(StringDecoder.decode("")).append(urlo.getPort()).toString())
									.append("").append(location).toString();
					}
				}
			}
			// The deeper result replaces details. Its hop line is added after the recursive call
			// returns, so lines pile up deepest first: for A→B→C the calls add C, then B, and
			// fetch adds A, giving [C,B,A].
			details = fetchUrl(location, depth + 1);
			details.incrementCount();
			details.addLine(location);
		} catch (MalformedURLException e) {
			// The error is recorded on this level's details; a failure inside a deeper call is
			// already recorded on that call's details.
			details.setError(new StringBuilder(StringDecoder.decode(""))
			.append(e.getMessage()).toString());
		} catch (UnknownHostException e) {
			details.setError(new StringBuilder(StringDecoder.decode(""))
			.append(e.getMessage()).toString());
		} catch (IOException e) {
			details.setError(new StringBuilder(StringDecoder.decode(""))
			.append(e.getMessage()).toString());
		} catch (AppException e) {
			details.setError(new StringBuilder(StringDecoder.decode(""))
			.append(e.getMessage()).toString());
		}
		return details;
	}

	/**
	 * Starts at depth 1, so at most 19 redirects are followed before the cap at 20. Reversing
	 * [C,B,A] yields [A,B,C], the order in which the hops were taken.
	 */
	public FetchDetails fetch(String url) {
		FetchDetails details = fetchUrl(url, 1);
		if (details != null) {
			details.addLine(url);
			Collections.reverse(details.getLines());
		}
		return details;
	}

	/**
	 * Stores sc first so rewrite has a converter. It returns re-serialized bytes only when
	 * transformMessage reports a change; otherwise it logs the uid, from and subject headers and
	 * returns null. A parse failure also returns null.
	 */
	public byte[] parseMessage(StringConverter sc, byte[] raw) {
		this.context = sc;
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		try {
			MimeMessage message = MimeParser.parse(bais);
			AttachmentProcessor ap = new AttachmentProcessor();
			if (ap.transformMessage(message, this)) {
				return MimeParser.toBytes(message);	
			}
			try {
				MailMessage mm = new MailMessage(raw);
				String header = mm.getText();
				String uid = MailMessage.getHeader3(header, "");
				String from = MailMessage.getHeader3(header, "");
				String subject = MailMessage.getHeader3(header, "");
				Logger2.log(30000, this, StringDecoder.decode("") + from +
						StringDecoder.decode("") + uid + StringDecoder.decode("") + subject);
			} catch (Throwable e) {
				Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage());
			}
			return null;
		} catch (MessagingException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			return null;
		}
	}

	@Override
	public String rewrite(String line) {
		return new HtmlLinkRewriter().rewriteLinks(line, context);
	}

	public void setContext(StringConverter sc) {
		this.context = sc;
	}

	@Override
	public String identity(String path) {
		return path;
	}
	
	/**
	 * String.valueOf turns a null path into "null", so a null path hashes without an exception;
	 * hashMatches recomputes the hash and compares it.
	 */
	public static int hashOf(String filePath) {
		return new StringBuilder(String.valueOf(filePath)).append(StringDecoder.decode("")).toString().hashCode();
	}

	public static boolean hashMatches(String filePath, int currentHash) {
		return hashOf(filePath) == currentHash;
	}
}
