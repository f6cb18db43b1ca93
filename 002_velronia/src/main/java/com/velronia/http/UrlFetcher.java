/*
 * Wraps an Apache Commons HttpClient session to issue HTTP GET or POST requests and read their
 * responses as text, bytes, a stream or a file on disk. Every request goes through openConnection,
 * which builds the method, applies any system proxy settings, executes it and follows 3xx
 * redirects by calling itself. The request and headers fields are overwritten on each call, so the
 * status, header and body getters always reflect the most recent final hop until close releases
 * its connection. The static helpers each create their own instance with a fixed timeout.
 */
package com.velronia.http;

import com.velronia.w.callbacks.RangeListener;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.errors.AppException;
import com.velronia.util.HashUtil;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class UrlFetcher {
	private static final String EMPTY = "";
	/**
	 * Shared by every request made through this instance; the proxy settings and credentials
	 * applied to it persist across later calls.
	 */
	protected HttpClient session;
	/**
	 * Holds the method from the last hop of the latest openConnection call; most getters read the
	 * response from here and return a default while it is null.
	 */
	protected HttpMethod request;
	protected Header[] headers;
	protected InputStream stream = null;
	protected static String baseUrl = null;
	
	/**
	 * Demo entry point that runs several fetch styles against fixed decoded addresses and prints
	 * the results.
	 */
	public static void main(String[] args) {	
		int timeout = 5000;
		
		UrlFetcher u = new UrlFetcher(timeout);
		u.session.setTimeout(timeout);
		
		try {
			byte[] b = getBytesChecked(StringDecoder.decode(""));
			FileUtils2.writeBytes(StringDecoder.decode(""), b);
		} catch (ErrorCodeException e1) {
			e1.printStackTrace();
		}
		
		u = new UrlFetcher(timeout);
		try {
			String s = null;
			
			s = u.fetchWithOptions(StringDecoder.decode(""), true, null);
			System.out.println(s);
			u.close();
			
			s = u.fetch(StringDecoder.decode(""));
			System.out.println(s);
			u.close();
			
			u.sendGet(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode("") + u.request.getHostConfiguration().getHost() + StringDecoder.decode("") + u.request.getPath());
			Header[] headers = u.request.getResponseHeaders();
			for(int i=0;i<headers.length;i++){
				System.out.print(headers[i].toString());
			}
			u.close();
			
		} catch (ErrorCodeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook that runs after the method and its keep-alive header are created and before validation
	 * and execution, so an override can adjust request; it does nothing by default.
	 */
	protected void prepare() {
	}

	/**
	 * Returns 0 when no request exists or the header is absent; a non-numeric header value makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getContentLength() {
		if(request != null && request.getResponseHeader("") != null) {
			String s = request.getResponseHeader("").getValue();
			return Integer.parseInt(s);
		}
		return 0;
	}

	/**
	 * Uses a fresh instance with a 10 second timeout, so it never shares state with a caller's
	 * fetcher.
	 */
	public static String getText(String url) throws ErrorCodeException {
		UrlFetcher u = new UrlFetcher(10000);
		String s = null;
		s = u.fetch(url); 
		u.close();
		return s;
	}

	/**
	 * Any IOException from closing the stream is swallowed; releasing the method returns its
	 * connection to the session.
	 */
	public void close() {
		if(stream != null) { try { stream.close(); }catch(IOException i){}}
		if(request != null) { request.releaseConnection(); }
	}

	public HttpClient getSession() {
		return session;
	}

	protected void request(String url, int hopCount, String httpPostText) 
		throws ErrorCodeException {
		
		this.openConnection(RequestType.HTTP, url, hopCount, httpPostText);
	}

	/**
	 * The body is returned only when the looked-up header exists and its value starts with the
	 * given prefix; otherwise the result is null. Any failure, including a redirect-limit error,
	 * is rewrapped with the URL in the message.
	 */
	public byte[] fetchBytes(String url) throws ErrorCodeException {
		try {
			this.sendGet(url);
		
			if(request.getResponseHeader("") != null && request.getResponseHeader("").getValue().startsWith("")) {
				return request.getResponseBody();
			} 
		} catch (Exception e) {
			throw new ErrorCodeException(StringDecoder.decode("") + url + StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}
	
	public String fetch(String url) throws ErrorCodeException {
		return this.fetchWithOptions(url, false, null);
	}
	
	public void sendGet(String url) throws ErrorCodeException {
		this.openConnection(RequestType.HTTP, url, 0, null);
	}
	
	/**
	 * This method is never stored in request, so getStatusCode, close and redirect handling do not
	 * see it; the caller owns the returned stream.
	 */
	public InputStream openStream(String url) throws ErrorCodeException {
		HttpMethod wr = new GetMethod(url);
		wr.setRequestHeader("Connection", "Keep-Alive");
		try { 
			session.executeMethod(wr);
			return wr.getResponseBodyAsStream(); 
		} catch (HttpException e1) {
			throw new ErrorCodeException(e1.getMessage(), e1);
		} catch (IOException e) {
			throw new ErrorCodeException(e.getMessage(), e);
		}
	}

	public Header[] getHeaders() { 
		return headers; 
	}

	/**
	 * HTTP errors do not throw: any final status of 400 or above is logged and yields an empty
	 * string, so a 404 returns "". With validateContentType set, only bodies whose content type
	 * passes the check are returned; other bodies also yield "".
	 */
	public String fetchWithOptions(String url, boolean validateContentType, String httpPostText) 
		throws ErrorCodeException {
		
		String type = null;
		try {
			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + url);
			sendRequestWithBody(url, httpPostText);
			
			int code = getStatusCode();
			if(code >= 400) {
				PerfLog.logAt(30000, this, StringDecoder.decode("") + url + StringDecoder.decode("") + getStatusCode());
				return EMPTY;
			}

			type = getContentType();
			PerfLog.logAt(10000, EMPTY, EMPTY + type);
			if(validateContentType) {
				// getContentType returns "" when the header is missing, so the lowercase call
				// never sees null here.
				if(getContentType().toLowerCase().startsWith("") || type.equalsIgnoreCase(StringDecoder.decode(""))) {
					return request.getResponseBodyAsString();
				} else {
					return EMPTY;
				}
			} else {
				return request.getResponseBodyAsString();
			}
		} catch (Exception e) {
			throw new ErrorCodeException(StringDecoder.decode("") + url + StringDecoder.decode("") + e.getMessage());
		}
	}
	
	/**
	 * @param headers - Will be filled with headers provided by the server upon success
	 */
	public String fetchWithHeaders(String url, String httpPostText, Map<String, List<String>> headers) 
		throws ErrorCodeException {
		
		// Headers come from the final hop after redirects. Names are lowercased, so differently
		// cased repeats share one key, and each repeat appends its value; two Set-Cookie headers
		// give one "set-cookie" key with a list of two.
		String payload = this.fetchWithOptions(url, false, httpPostText);
		if(headers != null) {
			Header[] h = this.getHeaders();
			List<String> list;
			
			for(int i=0;i<h.length;i++) {
				Header h2 = h[i];
				String key = h2.getName().toLowerCase();
				String value = h2.getValue();
				
				list = headers.get(key);
				if(list == null) {
					list = new ArrayList<String>();
					headers.put(key, list);
				}
				list.add(value);
			}
		}
		return payload;
	}

	public String getContentType() {
		if(request != null && request.getResponseHeader("") != null) {
			return request.getResponseHeader("").getValue(); 
		}
		return EMPTY;
	}
	
	/**
	 * Returns true only for a 2xx final status and a full body; every failure is reported through
	 * the return value and the optional errMessage, never by throwing.
	 */
	public static boolean saveToFile(File file, String fileUrl, StringBuffer errMessage, RangeListener rangeListener) {
		UrlFetcher uf = null;
		try {
			
			uf = new UrlFetcher(60000);
			uf.sendGet(fileUrl);
			
			int code = uf.getStatusCode();
			if(code < 200 || code >= 300) {
				if(errMessage != null) {
					errMessage.append(StringDecoder.decode("") + uf.getStatusCode() + StringDecoder.decode(""));
				}
				return false;	
			}
			
			int len = uf.getContentLength(); 
			// A missing length header gives 0, which also disables the short-download check below.
			if(len < 0) { len = 0; }
			InputStream in = uf.getResponseStream();
			
			BufferedInputStream bin = new BufferedInputStream(in);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			byte[] bytes = new byte[4096];
			
			int read = 0;
			int written = 0;
			long iteration = 0;
			
			while((read = bin.read(bytes)) != -1) {
				written += read;
				bos.write(bytes, 0, read);
				
				iteration++;
				if(rangeListener != null) {
					
					// report progress every 15 blocks
					if(iteration % 15 == 0) {
						rangeListener.onRange(len, written);
					}
				}
			}
			
			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("") + written);
			
			bos.flush(); bos.close();
			fos.close();
			uf.close();
			
			// A final call with both arguments equal to the byte count signals completion even
			// when fewer than 15 blocks were read.
			if(rangeListener != null) {
				rangeListener.onRange(written, written);
			}

			// A short body fails the download: a length of 1000 with 800 bytes written returns
			// false, and the file keeps the partial data.
			if(written < len) {
				if(errMessage != null) {
					errMessage.append(StringDecoder.decode("") + len + StringDecoder.decode("") + written);
				}
				return false;
			} else {
				return true;
			}
		} catch(ErrorCodeException ex) {
			
			PerfLog.logAt(30000, EMPTY, StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + ex.getMessage());
			if(errMessage != null) {
				errMessage.append(StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + ex.getMessage());
			}
			return false;
		} catch(IOException ex2) {
			
			PerfLog.logAt(30000, EMPTY, StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + ex2.getMessage());
			if(errMessage != null) {
				errMessage.append(StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + ex2.getMessage());
			}
			return false;
		}
	}
	
	/**
	 * The folderPath argument is used directly as the target file path.
	 */
	public static boolean downloadTo(String folderPath, String fileUrl) {
		File file = new File(folderPath);
		return downloadFile(file, fileUrl);
	}
	
	public static boolean downloadFile(File file, String fileUrl) {
		return UrlFetcher.saveToFile(file, fileUrl, null, null);
	}
	
	/**
	 * Downloads the file, checks the checksum and ensures that the file was downloaded
	 * correctly. 
	 * @return false if download was broken or checksum doesn't match.
	 */
	public static boolean downloadVerified(File file, String url, String checksumUrl) {
		// The checksum file is fetched only after a successful download, and an empty or null
		// checksum counts as a mismatch. The comparison trims both values and ignores case, so a
		// hex digest in either case matches.
		if(downloadFile(file, url)) {
			try {
				String checksum = getText(checksumUrl);
				if(checksum == null || checksum.length() <= 0) {
					return false;
				}
				
				String reverified = HashUtil.hashFile(file);
				
				if(reverified == null) {
					return false;
				}
				
				return reverified.trim().equalsIgnoreCase(checksum.trim());
			} catch(AppException ex) {
				
				PerfLog.logAt(40000, EMPTY, StringDecoder.decode("") + url + StringDecoder.decode("") + ex.getMessage());
				return false;
			}
		}
		return false;
	}
	
	public String fetchWithDetail(String url, String postText)	throws ErrorCodeException {
		return fetchWithHeaders(url, postText, null);
	}
	
	/**
	 * Returns 0 before any request has been sent.
	 */
	public int getStatusCode() {
		return request == null ? 0 : request.getStatusCode();
	}
	
	/**
	 * Statuses up to and including 300 pass; a header length of 0 or less skips the size check.
	 * Every failure is rewrapped keeping only the message.
	 */
	public static byte[] getBytesChecked(String url) throws ErrorCodeException {
		
		UrlFetcher u = new UrlFetcher(10000);
		
		byte[] bytes = null;
		
		try {
			u.sendGet(url);
			
			int contentLength = u.getContentLength();
			
			int code = u.getStatusCode();
			if(code > HttpURLConnection.HTTP_MULT_CHOICE) {
				throw new ErrorCodeException(StringDecoder.decode("") + url + StringDecoder.decode("") + code);
			}
			
			bytes = u.request.getResponseBody();
			if(contentLength > 0 && contentLength != bytes.length) {
				throw new ErrorCodeException(StringDecoder.decode("") + contentLength + 
						StringDecoder.decode("") + bytes.length + StringDecoder.decode("") + url);
			}
		} catch (Exception e) {
			throw new ErrorCodeException(e.getMessage());
		}
		
		return bytes;
	}
	
	public void sendRequestWithBody(String url, String body) throws ErrorCodeException {
		this.openConnection(RequestType.HTTP, url, 0, body);
	}
	
	/**
	 * Proxy settings are read only when a switch property equals the expected value; the port must
	 * be numeric. Any Throwable is logged and swallowed so proxy problems never block the request.
	 * This runs before every hop.
	 */
	private void applySystemProxy() {
		try {
			if(System.getProperty(StringDecoder.decode("")) == null ||
					!System.getProperty(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
				
				return;
			}
			
			String proxyHost = System.getProperty(StringDecoder.decode(""));
			String proxyPort = System.getProperty(StringDecoder.decode(""));
			String authUser = System.getProperty(StringDecoder.decode(""));
			String authPassword = System.getProperty(StringDecoder.decode(""));
			
			if(proxyHost != null && FileUtils2.isNumeric(proxyPort)) {
				configureProxy(proxyHost, Integer.parseInt(proxyPort), authUser, authPassword);
			}
		} catch (Throwable e) {
			
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}

	/**
	 * The hop limit allows the first request plus up to five redirects; hop 6 throws. STREAM and
	 * FILE always use GET, while HTTP uses POST whenever the body is non-empty. Redirects reuse
	 * the same type and body, so a POST is sent again to the new location.
	 */
	protected void openConnection(RequestType reqType, String url, int hopCount, String httpPostText) 
		throws ErrorCodeException {
		if(hopCount > 5) {
			throw new ErrorCodeException(StringDecoder.decode(""));
		}
		
		if(reqType == RequestType.STREAM) {
			request = new GetMethod(url);
		} else if(reqType == RequestType.FILE) {
			request = new GetMethod(url);
		} else if(httpPostText != null && httpPostText.length() > 0) {
			request = new PostMethod(url);
		} else {
			request = new GetMethod(url);
		}
		
		request.setRequestHeader("Connection", "Keep-Alive");
		request.setFollowRedirects(false);
		prepare();
		try {
			// An address the method reports as invalid is set again as an unescaped URI.
			if(!request.validate()) {
				request.setURI(new URI(url, false));
			}
			
			// For HTTP requests the same non-empty test chose PostMethod above, which is what
			// makes the cast hold.
			if(httpPostText != null && httpPostText.length() > 0) {
				((PostMethod) request).setRequestEntity(new StringRequestEntity(httpPostText, StringDecoder.decode(""), null));
			}
			
			applySystemProxy();
			
			session.executeMethod(request);
			
			// Captured before any redirect recursion, so the deepest hop's call overwrites it last
			// and it ends up holding the final response.
			headers = request.getResponseHeaders();
			
			// redirects are followed manually, up to the hop limit above
			if(request.getStatusCode() / 100 == 3) {
				Header location = request.getResponseHeader("");
				
				if(location != null) {
					String locationValue = location.getValue();
					if(locationValue != null && locationValue.length() > 0) {
						openConnection(reqType, locationValue, hopCount + 1, httpPostText);
					}
				}
			}
			
		} catch (HttpException me) {
			throw new ErrorCodeException(me.getMessage(), me);
		} catch(UnknownHostException ue) {
			// An unknown host gets a prefixed message; other I/O and protocol errors keep their
			// own message. Each keeps the original as cause.
			ErrorCodeException ec =  new ErrorCodeException(StringDecoder.decode("") + ue.getMessage(), ue);
			throw ec;
		} catch(IOException ioe) {
			ErrorCodeException ec = new ErrorCodeException(ioe.getMessage(), ioe);
			throw ec;
		} 
	}

	/**
	 * The same timeout in milliseconds is used both to open the connection and to wait for data.
	 */
	public UrlFetcher(int timeout) {
		session = new HttpClient();
		session.setConnectionTimeout(timeout);
		session.setTimeout(timeout);
	}
	
	public HttpMethod getRequest() { return request; }
	
	/**
	 * An empty host leaves the session unproxied. Credentials are set only for a non-empty user
	 * and are registered with null realm and host.
	 */
	protected void configureProxy(String proxyHost, int proxyPort, String user, String password) {
		if(proxyHost != null && proxyHost.length() != 0) {
			session.getHostConfiguration().setProxy(proxyHost, proxyPort);
			if(user != null && user.length() > 0) {
				UsernamePasswordCredentials cred = new UsernamePasswordCredentials(user, password);
				session.getState().setProxyCredentials(null, null, cred);
			}
		}
	}

	public InputStream getResponseStream() throws IOException {
		return request.getResponseBodyAsStream();
	}
}
