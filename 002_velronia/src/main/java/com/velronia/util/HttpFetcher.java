/*
 * Fetches a URL by writing the HTTP exchange by hand over a plain or SSL socket, following
 * redirects recursively to a depth of 20, and also acts as the TextTransformer used when rewriting
 * MIME mail. fetch calls fetchUrl, which opens the socket, sends the request through sendRequest
 * and copies the RawResponse into a Page; on a 3xx reply with a location header it resolves that
 * location and recurses. rewriteMail and setContext store a TextTransform in context, which decode
 * later applies to tag attributes through HtmlLinkRewriter, while encode returns text unchanged.
 */
package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.mail.filter.EmailMessage;
import com.velronia.mail.filter.MimeRewriter;
import com.velronia.mail.filter.TextTransformer;
import com.velronia.perflog.PerfLog;
import unnamed.Strings;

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

/**
 * Fetches remote contents over raw sockets, following redirects, and rewrites
 * MIME messages through the current text transform.
 *
 */
public class HttpFetcher implements TextTransformer {

  /**
   * Carries one reply from sendRequest back to fetchUrl; secure and certificates are filled in
   * only by openSecureSocket, so plain fetches leave them false and null.
   */
  static class RawResponse {
    String statusLine;
    String headers;
    String body;
    boolean secure;
    List<X509Certificate> certificates;
  }
  
  /**
   * Shared by every later decode call on this instance until setContext or rewriteMail replaces
   * it.
   */
  private TextTransform context;

  /**
   * Rewrite the MIME message according to given transform.
   */
  public byte[] rewriteMail(TextTransform transform, byte[] source) {
    MimeMessage msg;
    MimeRewriter rewriter;
    ByteArrayInputStream bais;
    
    // decode reads context, so it must be set before this object is handed to the rewriter.
    this.context = transform;
    bais = new ByteArrayInputStream(source);
    try {
      msg = EmailValidator.parse(bais);
      rewriter = new MimeRewriter();
      if (rewriter.rewriteContent(msg, this)) {
        return EmailValidator.toBytes(msg);
      } else {
        // When rewriting reports false, the raw source is parsed again only to log three of its
        // header values; any failure there is logged and swallowed.
        try {
          String s = "";
          String tid = "";
          String mid;
          String uid;
          EmailMessage m = new EmailMessage(source);
          
          s = m.getText();
          tid = EmailMessage.getHeaderValue(s, "");
          mid = EmailMessage.getHeaderValue(s, "");
          uid = EmailMessage.getHeaderValue(s, "");
          PerfLog.logAt(30000, this, Strings.decode("") + mid + Strings.decode("") + tid
              + Strings.decode("") + uid); 
        } catch (Throwable e) {
          PerfLog.logAt(30000, this, Strings.decode("") + e.getMessage()); 
        }
      }
    } catch (MessagingException e) {
      PerfLog.logAt(40000, this, Strings.decode("") + e.getMessage());
    }
    // Reached when rewriting reports false or parsing throws MessagingException, so callers must
    // handle null.
    return null;
  }

  public Page fetch(String url) {
    Page part = null;
    part = fetchUrl(url, 1);
    if (part != null) {
      // Lines were added innermost redirect first, so adding the starting URL last and reversing
      // gives the chain in request order; for A redirecting to B then C the list ends as A, B, C.
      part.addLine(url);
      Collections.reverse(part.getLines()); 
    }
    return part;
  }
  
  public void setContext(TextTransform transform) {
    this.context = transform;
  }
  
  /**
   * count is the redirect depth, starting at 1 from fetch; the method returns a Page rather than
   * throwing for the exceptions caught below, so its result is never null.
   */
  private Page fetchUrl(String urlString, int count) {
    int sl, port;
    String path, host;
    Page part, mp;
    String location;
    RawResponse resp;
    
    location = "";
    part = new Page();
    try {
      URL url = new URL(urlString);
      host = url.getHost();
      port= url.getPort(); // -1 if port is not specified
      // The query, when present, is appended after a decoded separator so the request line carries
      // both path and query.
      path = ((url.getPath() != null && !url.getPath().isEmpty()) ? url.getPath() : "") + 
         ((url.getQuery() == null) ? "" : (Strings.decode("") + url.getQuery()));
      // A protocol matching the decoded name marks the page embedded and goes through SSLSocket;
      // any other protocol uses a plain socket.
      if (url.getProtocol().equalsIgnoreCase(Strings.decode(""))) {
        part.setEmbedded(true);
        resp = openSecureSocket(urlString, host, port, path);
      } else {
        resp = openSocket(urlString, host, port, path);
      }
      part.parseStatusLine(resp.statusLine);
      part.setRawHeaders(resp.headers);
      // The response body is stored through setBaseName, while location keeps only the URL path
      // and description the host.
      part.setBaseName(resp.body);
      part.setSecure(resp.secure);
      part.setCertificates(resp.certificates);
      part.setLocation(url.getPath());
      part.setDescription(host);
      part.setComplete(count >= 20); // Mark the part as complete once the redirect limit is reached.
      sl = part.getStatusCode();
      // Non-3xx replies end the chain, and so does depth 20: a 302 seen at count 20 is returned as
      // is rather than followed.
      if (sl < 300 || sl >= 400 || count >= 20) {
        return part; 
      }
      // Without a location header a redirect reply is returned unchanged.
      location = part.getHeader("");
      if (location == null) {
        return part;
      }
      // resolve location if it is relative to the host address
      try {
        // Check to see URL is complete or partial.
        new URL(location); // If the location does not represent an absolute url, 
                           // create the absolute url before parsing it.
      } catch (MalformedURLException ex) {
        // A location that is not an absolute URL is rebuilt from this URL's protocol, host and any
        // explicit port; the second branch also inserts the directory part of the current path.
        if (location.startsWith("")) {
          location = url.getProtocol() + Strings.decode("") + url.getHost() + (url.getPort() < 0 ? "" : (Strings.decode("") + url.getPort())) + location;
        } else {
          path = url.getPath();
          if (path != null) {
            // Every path segment except the last is kept, so the location is resolved against the
            // current directory.
            String sa[] = FileUtils2.splitPath(path);
            StringBuffer sb = new StringBuffer();
            for (int i=0; i < sa.length-1; i++) {
              sb.append("" + sa[i]); 
            }
            location = url.getProtocol() + Strings.decode("") + url.getHost() + (url.getPort() < 0 ? "" : (Strings.decode("") + url.getPort())) + sb.toString() + "" + location;
          } else {
            location = url.getProtocol() + Strings.decode("") + url.getHost() + (url.getPort() < 0 ? "" : (Strings.decode("") + url.getPort())) + "" + location;
          } 
        } 
      }
      // The deeper page replaces this one as the result; each level increments its count and adds
      // its location, so two redirects give two increments.
      mp = fetchUrl(location, count + 1);
      mp.incrementCount();
      mp.addLine(location);
      return mp;
    } catch (MalformedURLException e) {
      // Each failure becomes an error string on the page, and that page travels up the redirect
      // chain like any other result.
      part.setError(Strings.decode("") + e.getMessage());
    } catch (UnknownHostException e) {
      part.setError(Strings.decode("") + e.getMessage());
    } catch (IOException e) {
      part.setError(Strings.decode("") + e.getMessage());
    } catch (ErrorCodeException e) {
      part.setError(Strings.decode("") + e.getMessage());
    }
    return part;
  }

  @Override
  public String encode(String s) {
    return s;
  }
  
  private RawResponse openSocket(String url, String host, int port, String path) throws UnknownHostException, IOException, ErrorCodeException {
    // getPort gives -1 when the URL names no port, so the HTTP default is used.
    if (port <= 0) {
      port = 80;
    }
    SocketFactory factory = SocketFactory.getDefault();
    Socket socket = factory.createSocket(host, port);
    return sendRequest(host, port, path, socket);
  }
  
  private RawResponse openSecureSocket(String url, String host, int port, final String path) throws UnknownHostException, IOException, ErrorCodeException {
    SSLSocket socket;
    final ArrayList<X509Certificate> certificateList;
    SSLSocketFactory factory;
    boolean secured = true;
    RawResponse resp;

    // Same defaulting as openSocket, using the HTTPS port.
    if (port <= 0) {
      port = 443;
    }
    factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    socket = (SSLSocket) factory.createSocket(host, port);
    certificateList = new ArrayList<X509Certificate>();
    try {
      // The listener copies the peer certificate chain into certificateList once the handshake
      // completes; an unverified peer is logged and leaves the list empty.
      socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
          try {
            X509Certificate[] sa = event.getPeerCertificateChain();   
            for (X509Certificate c : sa) {
              certificateList.add(c);
            }
          } catch (SSLPeerUnverifiedException e1) {
            PerfLog.logAt(40000, this, Strings.decode("") + e1.getMessage());
          }
        }
      });
      // Handshake. If the SSL cert is invalid, this handshake will throw SSLHandshakeException
      socket.startHandshake(); 
    } catch (IOException e) {
      // Only SSLHandshakeException stops the fetch; any other IOException from the handshake is
      // swallowed and the request is still sent.
      if (e instanceof SSLHandshakeException) {
        // An invalid certificate fails the fetch; it is not retried without certificate validation.
        throw e;
      }
    }
    // An 8 second read timeout applies to secure sockets only; openSocket sets none.
    socket.setSoTimeout(8000);

    resp = sendRequest(host, port, path, socket);
    // secured never changes, so every response returned from here is marked secure.
    resp.secure = secured;
    resp.certificates = certificateList;
    return resp;
  }

  /**
   * Appends a decoded suffix before taking String.hashCode, so results differ from the plain hash
   * of s; equal hashes do not prove equal strings.
   */
  public static int hashString(String s) {
    String tmp;
    tmp = s + Strings.decode("");
    return tmp.hashCode();
  }
    
  private SSLSocketFactory trustAllSocketFactory() {
    TrustManager[] trustAllCerts = new TrustManager[] {
        new X509TrustManager() {
          @Override
          public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
          }
          @Override
          public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) {
            return;
          }
          @Override
          public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) {
            return;
          }
        }
    };
    SSLContext sc;
    try {
      sc = SSLContext.getInstance("SSL");
      sc.init(null, trustAllCerts, new SecureRandom());
      return sc.getSocketFactory();
    } catch (NoSuchAlgorithmException e) {
      PerfLog.logAt(40000, this, Strings.decode("") + e.getMessage());      
    } catch (KeyManagementException e) {
      PerfLog.logAt(40000, this, Strings.decode("") + e.getMessage());
    }
    return null;    
  }
  
  /**
   * Writes the request line with path, a host line, three further decoded lines and a blank line
   * that ends the header block, then parses the reply.
   */
  private RawResponse sendRequest(String host, int port, String path, Socket socket) throws IOException, ErrorCodeException {
    String statusLine = null;
    BufferedReader input;
    PrintWriter output;
    StringBuffer headers, body;
    RawResponse resp;
    Page part;
    
    output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));
    output.println(Strings.decode("") + path + Strings.decode(""));
    output.println(Strings.decode("") + host);
    output.println(Strings.decode(""));
    output.println(Strings.decode(""));
    output.println(Strings.decode(""));
    output.println();  
    output.flush();
    // PrintWriter does not throw on write failure, so checkError is the only sign the request was
    // not sent.
    if (output.checkError()) {
      throw new ErrorCodeException(Strings.decode("") + host + Strings.decode("") + port);
    } else {
      input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }    
    headers = new StringBuffer();
    // The first non-empty line is the status line and later lines up to the first empty one are
    // headers, each rejoined with CRLF.
    for (String line; (line = input.readLine()) != null;) {
      if (line.isEmpty()) {
          break;
      } else if (statusLine == null) {
        statusLine = line;
      } else {
        headers.append(line).append("\r\n");
      }
    }
    
    part = new Page();
    part.setRawHeaders(headers.toString());
    // The headers are parsed into a scratch Page only so isTextBody can decide whether a body is
    // read.
    part.parseHeaders();
    body = new StringBuffer();
    if (part.isTextBody()) {
      String line = null;
      // The body is read until the server closes the stream, and every line is rejoined with CRLF
      // whatever its original ending.
      while ((line = input.readLine()) != null) {
        body.append(line).append("\r\n");
      }
    }
    
    input.close();
    output.close();
    socket.close();
    resp = new RawResponse();
    resp.statusLine = statusLine;
    resp.headers = headers.toString();
    resp.body = body.toString();
    
    return resp;
  }

  /**
   * Rewrites the attributes of the given tag using the current transform.
   */
  @Override
  public String decode(String tag) {
    HtmlLinkRewriter r;

    r = new HtmlLinkRewriter();
    // A new rewriter is built per call; the bound method reference throws NullPointerException at
    // once if context was never set.
    return r.rewriteLinks(tag, this.context::transform);
  }

  public static boolean hashMatches(String s, int hc) {
    // Compares against a value produced earlier by hashString on the same instance of the decoded
    // suffix.
    return (hashString(s) == hc);
  }
}
