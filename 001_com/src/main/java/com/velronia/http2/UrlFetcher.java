package com.velronia.http2;

import com.velronia.callbacks.RangeListener;
import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

/**
 * Utility class to fetch a URL from remote HTTP server.
 * <p>
 * Create an instance of this class providing it the timeout value and then call the method 'fetchUrl(url)'.
 * Once the url has been fetched, the 'getHeaders()' method will return the headers and the method
 * 'getStream()' will return the content of the file.
 * <p>
 * The following example illustrates how to use this class:
 * <pre>
 *    UrlFetcher fetcher = new UrlFetcher(10000);
 *    try {
 *       String content = fetcher.fetchText(url);
 *       System.out.println(content);
 *       fetcher.close();
 *    } catch (AppException e) {
 *       e.printStackTrace();
 *    }
 * </pre>
 */
public class UrlFetcher {
	
	/** The system wide proxy host */
	protected static String proxyHost = null;
	
	private static final String EMPTY = "";
	
	/** The stream to read */
	protected InputStream stream = null;
	
	/** The HTTP header received from the remote server. */
	protected Header[] headers;

	/** The connection */
	protected HttpMethod connection; 

	/** The session */
	protected HttpClient session;


	/**
	 * The constructor
	 * 
	 * @param 	timeout		The timeout in milliseconds used for the session.
	 */
	public UrlFetcher(int timeout) {
		session = new HttpClient();
		session.setConnectionTimeout(timeout);
		session.setTimeout(timeout);
	}
	
	/** Get the underlying connection object */
	public HttpMethod getConnection() {
		return connection;
	}
	/** 
	 * Safely close the connection 
	 */
	public void close() {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
		if (connection != null)
			connection.releaseConnection();
	}
	
	/**
	 * Get the session object
	 */
	public HttpClient getSession() {
		return session;
	}
	
	/** 
	 * Fetch a URL from a remote server <b>without</b> a <code>referer</code> 
	 */
	public void fetchUrl(String url) throws AppException {
		fetchFollowingRedirects(ConnectionType.URL, url, 0, null);
	}
	
	/** 
	 * Fetch a URL from a remote server and use a <code>referer</code> for this URL
	 */
	public void fetchWithParam(String url, String param) throws AppException {
		fetchFollowingRedirects(ConnectionType.URL, url, 0, param);
	}
	
	/**
	 * Fetch a <code>url</code>. If the URL is redirected, then attempt to follow the redirected URL.
	 * 
	 * @param type		The type of connection to perform. 
	 * @param url		The URL to fetch.
	 * @param depth		The depth of the current fetch. This is required to prevent endless loop.
	 *                  The maximum redirect is currently set to 5.
	 * @param referer   The referrer for this connection. Can be null.
	 */
	protected void fetchFollowingRedirects(final ConnectionType type, String url, final int depth, final String referer) throws AppException {
		if (depth > 5) {
			throw new AppException(StringDecoder.decode(EMPTY));
		}
		// Create the connection
		if (type == ConnectionType.DIRECT) {
			connection = new GetMethod(url);
		} else if (type == ConnectionType.PROXY) {
			connection = new GetMethod(url);
		} else {
			connection = new GetMethod(url);
		}
		this.connection.setDoAuthentication(true);
		this.connection.setFollowRedirects(false);
		onBeforeConnect();
		try {
			if (connection.validate() == false) {
				connection.setURI(new URI(url, false));
			}
			if (referer != null && referer.length() > 0)
				connection.setRequestHeader(StringDecoder.decode(EMPTY), referer);
			applyProxyFromSystemProperties(); 
			session.executeMethod(connection);
			headers = connection.getResponseHeaders();
			if (connection.getStatusCode() / 100 == 3) {
				final Header header = connection.getResponseHeader(EMPTY);
				if (header != null)
				{
					url = header.getValue();
					if (url != null && url.length() > 0)
						fetchFollowingRedirects(type, url, depth + 1, referer);
				}
			}
		} catch (HttpException k) {
			throw new AppException(k.getMessage(), k);
		} catch (UnknownHostException e) {
			throw new AppException(new StringBuilder(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString(), e);
		} catch (IOException e) {
			throw new AppException(e.getMessage(), e);
		}
	}
	
	/**
	 * Fetch the given url and update the <code>headers</code> collection with the header response from the
	 * remote server. If <code>headers</code> is null, then the implementation will not add any headers.
	 * 
	 * @param url		The URL to fetch
	 * @param headers	A Map object. If not null, then on output, this method will fill it with the response headers,
	 *                  keyed by the lower case header name.
	 * @param 	param	If not null, then it is sent to the remote server as a request header value.
     * 
     * @return      The response string.
	 */
	public String fetchCollectingHeaders(String url, final String param, final Map<String, List<String>> headers) throws AppException {
		url = fetchContent(url, false, param);
		if (headers != null)
		{
			String name, value;
			List<String> list;
			for (Header header : getHeaders()) {
				name  = header.getName().toLowerCase();
				value = header.getValue();
			    list = headers.get(name);
			    if (list == null) {
			    	list = new ArrayList<String>();
			    	headers.put(name, list);
			    }
		    	list.add(value);
			}
		}
		return url;
	}
	
	/**
	 * Fetch a <code>url</code> till the depth of <code>depth</code>.
	 * 
	 * @param url		The URL to fetch.
	 * @param depth		The depth tracker. If the depth exceeds 5, then an exception is thrown.
	 * @param param		An optional parameter. If not null, it will be sent to the remote HTTP server as a request header value.
	 */
	protected void fetchAtDepth(final String url, final int depth, final String param) throws AppException {
		fetchFollowingRedirects(ConnectionType.URL, url, depth, param);
	}
	
	/** Get the input stream */
	public InputStream getStream() throws IOException {
		return connection.getResponseBodyAsStream();
	}
	
	/** 
	 * A shortcut method to return the full location after redirection 
	 */
	public String getLocation() {
		if (connection == null)
			return EMPTY;
		final Header header = connection.getResponseHeader(EMPTY);
		if (header == null)
			return EMPTY;
		return header.getValue();
	}
	
	/** 
	 * Return the content length declared by the server in the HTTP response header 
	 */
	public int getContentLength() {
		if (connection == null)
			return 0;
		final Header header = connection.getResponseHeader(EMPTY);
		if (header == null)
			return 0;
		return Integer.parseInt(header.getValue());
	}
	
	/** 
	 * Return the integer status code returned by the remote HTTP server 
	 */
	public int getStatusCode() {
		if (connection == null)
			return 0;
		return connection.getStatusCode();
	}
	
	/** Returns the array of the headers */
	public Header[] getHeaders() {
		return this.headers;
	}
	
	/** A callback before the actual method to connect is invoked. */
	protected void onBeforeConnect() { }
	
	/**
	 * Apply the proxy settings to the session
	 * @param host
	 * @param port
	 * @param user   can be null
	 * @param password can be null.
	 */
	protected void applyProxy(final String host, final int port, final String user, final String password) {
		if (host == null || host.length() == 0)
			return;
		session.getHostConfiguration().setProxy(host, port);
		if (user != null && user.length() > 0) {
			final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(user, password);
			session.getState().setProxyCredentials(null, null, credentials);
		}
	}
	
	/**
	 * Read the contents of a file from a remote server and return the content as a byte array.
	 * 
	 * @param url		The URL to download
	 * @return 			The byte array of the downloaded file
	 * 
	 * @throws AppException			If an error occurs while reading the file
	 */
	public static byte[] fetchBytes(final String url) throws AppException {
		final UrlFetcher fetcher = new UrlFetcher(10000);
		try {
			fetcher.fetchUrl(url);
			final int expectedSize = fetcher.getContentLength();
			final int status = fetcher.getStatusCode();
			if (status > 300) {
				throw new AppException(new StringBuilder(StringDecoder.decode(EMPTY)).append(url).append(StringDecoder.decode(EMPTY)).append(status).toString());
			}
			final byte[] bytes = fetcher.connection.getResponseBody();
			// Is it likely that we got the expected data size? Report an error if not
			if (expectedSize > 0 && expectedSize != bytes.length) {
				throw new AppException(new StringBuilder(StringDecoder.decode(EMPTY)).append(expectedSize).append(StringDecoder.decode(EMPTY)).append(bytes.length).append(StringDecoder.decode(EMPTY)).append(url).toString());
			}
			return bytes;
		} catch (Exception e) {
			throw new AppException(e.getMessage());
		}
	}
	
	/**
	 * Fetch the content at <code>url</code> with a new fetcher and return it as a string.
	 * 
	 * @param url 	The full URL to read including the path part
	 * 
	 * @return 		The content
	 * 
	 * @throws AppException			If an error occurs.
	 */
	public static String fetchTextQuietly(final String url) throws AppException {
		final UrlFetcher fetcher = new UrlFetcher(10000);
		final String html = fetcher.fetchText(url);
		fetcher.close();
		return html;
	}
	
	/**
	 * A short cut method to simply fetch a URL and return the text at the URL.
	 * 
	 * @param url		The url for reading.
	 *  
	 * @throws AppException	if any error occurs.
	 */
	public String fetchText(final String url) throws AppException {
		return fetchContent(url, false, null);
	}
	
	/**
	 * A short cut method to fetch a URL and return the content of the URL, sending
	 * <code>body</code> to the server as a request header value.
	 * 
	 * @param url		The url for reading.
	 * @param body		The value sent to the server with the request.
	 *  
	 * @throws AppException	if any error occurs.
	 */
	public String fetchWithBody(final String url, final String body) throws AppException {
		return fetchCollectingHeaders(url, body, null);
	}
	
	/**
	 * Fetch a text from the given <code>url</code>.
	 * <p>
	 * If the status code is 400 or higher, an empty string is returned.
	 * 
	 * @param url				The URL to fetch
	 * @param checkLocation		If <code>true</code>, then this method returns the contents only if the response location passes the check,
     * 							otherwise an empty string. If <code>false</code>, then it does not perform 
     *							the check and returns the content at the URL.
     * 
     * @return      The response string.
	 */
	public String fetchContent(final String url, final boolean checkLocation, final String param) throws AppException {
	    try {
	    	Logger2.log2(10000, EMPTY, new StringBuilder(StringDecoder.decode(EMPTY)).append(url).toString());
        	fetchWithParam(url, param);
            if (getStatusCode() >= 400) {
            	Logger2.log2(30000, this, new StringBuilder(StringDecoder.decode(EMPTY)).append(url).append(StringDecoder.decode(EMPTY)).append(getStatusCode()).toString());
	      	    return EMPTY;
	        }
            
            final String location = getLocation();
            Logger2.log2(10000, EMPTY, new StringBuilder(EMPTY).append(location).toString());
       	    if (checkLocation) {
      	    	if (getLocation().toLowerCase().startsWith(EMPTY) || location.equalsIgnoreCase(StringDecoder.decode(EMPTY)) )
      	    		return connection.getResponseBodyAsString();
      	    	else
      	    		return EMPTY;
       	    } else
       	    {
       	    	return connection.getResponseBodyAsString();
       	    }
	    } catch (Exception e) {
	        throw new AppException(new StringBuilder(StringDecoder.decode(EMPTY)).append(url).append(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
	    }
	}
	
	/**
	 * Fetch the <code>url</code> and return the response as an array of bytes, or <code>null</code>
	 * if the checked response header is missing or does not start with the expected prefix.
	 * 
	 * @param url		The URL to read
	 * 
	 * @return			The byte array
	 * @throws AppException	If an error occurs while performing the operation.
	 */
	public byte[] fetchContentBytes(final String url) throws AppException {
	    try {
        	fetchUrl(url);
            if (connection.getResponseHeader(EMPTY) == null) {
            	return null;
            }
      	    if (connection.getResponseHeader(EMPTY) != null && connection.getResponseHeader(EMPTY).getValue().startsWith(EMPTY)) {
      	    	return connection.getResponseBody();
      	    }
      	    else
      	    {
      	    	return null;
      	    }
	    } catch (Exception e) {
	        throw new AppException(new StringBuilder(StringDecoder.decode(EMPTY)).append(url).append(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
	    }
	}
	
	/**
	 * Open the <code>url</code> and return an input stream.
	 * @throws AppException
	 */
	public InputStream openStream(final String url) throws AppException {
		final HttpMethod conn = new GetMethod(url);
		conn.setDoAuthentication(true);
		try {
			session.executeMethod(conn);
			return conn.getResponseBodyAsStream();
		} catch (HttpException k) {
			throw new AppException(k.getMessage(), k);
		} catch (IOException e) {
			throw new AppException(e.getMessage(), e);
		}
	}
	
	/** 
	 * Downloads a file from <code>url</code> to <code>file</code> and compares its hash with the one
	 * read from <code>md5URL</code>.
	 * 
	 * @param file 	The file to download.
	 * @param url	The URL to download from
     * 
     * @return      <code>true</code> if the file was downloaded and the hashes match. Otherwise <code>false</code>
	 */
	public static boolean downloadVerified(final File file, final String url, final String md5URL) {
		if (downloadFile(file, url)) {
			try {
				String md5Remote = fetchTextQuietly(md5URL);
				if (md5Remote == null || md5Remote.length() <= 0)
					return false;
				String md5Local = HashUtil.hashFile(file);
				if (md5Local == null)
					return false;
				return md5Local.trim().equalsIgnoreCase(md5Remote.trim());
			} catch (AppException k) {
				Logger2.log2(40000, EMPTY, new StringBuilder(StringDecoder.decode(EMPTY)).append(url).append(StringDecoder.decode(EMPTY)).append(k.getMessage()).toString());
				return false;
			}
		} else
			return false;
	}
	
	/**
	 * Downloads a <code>url</code> to <code>file</code>.
	 * 
	 * @param file 	The file to download.
	 * @param url	The URL to download from
     * 
     * @return      <code>true</code> if the file was downloaded and has size at least equal to the size reported by the webserver.
	 *  
	 * @see #downloadTo(String, String)
	 */
	public static boolean downloadFile(final File file, final String url) {
		return downloadToFile(file, url, null, null);
	}
	
	/** 
	 * Downloads a <code>url</code> to <code>file</code>.
	 * <p>
	 * Specifying a listener object is very useful for an application that may want to record the progress of the transfer.
	 * 
	 * @param file 	The file to download.
	 * @param url	The URL to download from
	 * @param listener		The optional listener. If a listener exists, then the method will call back the listener with the 
	 * 						number of bytes downloaded.
     * 
     * @return      <code>true</code> if the file was downloaded and has size at least equal to the size reported by the webserver.
	 */
	public static boolean downloadToFile(final File file, final String url, final StringBuffer error, final RangeListener listener) {
		try {				
			final UrlFetcher fetcher = new UrlFetcher(60000);
			fetcher.fetchUrl(url);
			final int status = fetcher.getStatusCode();
			
			if (status < 200 || status >= 300) {
				if (error != null)
					error.append(new StringBuilder(StringDecoder.decode(EMPTY)).append(fetcher.getStatusCode()).append(StringDecoder.decode(EMPTY)).toString());
				return false;
			}
			int size = fetcher.getContentLength();
			size = size < 0 ? 0 : size;
			InputStream in = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
            in = fetcher.getStream();
            bis = new BufferedInputStream(in);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            int x = 0;
          	byte[] b = new byte[4096];
          	int count = 0;
          	long reads = 0;
          	while( (x = bis.read(b)) != -1) {
           		count += x;
           		bos.write(b, 0, x);
           		reads++;
           		// report the progress on every 15th read
           		if (listener != null && reads % 15 == 0)
           			listener.reportRange(size, count);
           	}
      		Logger2.log2(10000, EMPTY, new StringBuilder(StringDecoder.decode(EMPTY)).append(count).toString());
      		bos.flush();
      		bos.close();
      		fos.close();
      		fetcher.close(); // close the connection
      		if (listener != null)
   				listener.reportRange(count, count);
      		
      		if (count < size) {
      			if (error != null)
      				error.append(new StringBuilder(StringDecoder.decode(EMPTY)).append(size).append(StringDecoder.decode(EMPTY)).append(count).toString());
      			return false;
      		} else {
      			return true;
      		}
		} catch (AppException e) {
			Logger2.log2(30000, EMPTY, new StringBuilder(StringDecoder.decode(EMPTY)).append(file.getName()).append(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
			if (error != null)
				error.append(new StringBuilder(StringDecoder.decode(EMPTY)).append(file.getName()).append(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
			return false;
		} catch (IOException e) {
			Logger2.log2(30000, EMPTY, new StringBuilder(StringDecoder.decode(EMPTY)).append(file.getName()).append(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
			if (error != null)
				error.append(new StringBuilder(StringDecoder.decode(EMPTY)).append(file.getName()).append(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
			return false;
		}
	}
	
	/** 
	 * Downloads a <code>url</code> to the file at <code>path</code>.
	 * 
	 * @param url	The URL to download from
	 * @param path		The path to save the file.
     * 
     * @return      <code>true</code> if the file was downloaded and has size at least equal to the size reported by the webserver.
     * 
	 * @see #downloadFile(File, String)
	 */
	public static boolean downloadTo(final String path, final String url) {
		return downloadFile(new File(path), url);
	}

	public static void main (String[] args) {
		final UrlFetcher fetcher = new UrlFetcher(5000);
		fetcher.session.setTimeout(5000);
		
		try {
			final byte[] bytes = fetchBytes(StringDecoder.decode(EMPTY));
			FileUtils2.writeBytes(StringDecoder.decode(EMPTY), bytes);
		} catch (AppException e) {
			e.printStackTrace();
		}
		
		final UrlFetcher fetcher2 = new UrlFetcher(5000);
		try {
			// fetch text
			String text = fetcher2.fetchContent(StringDecoder.decode(EMPTY), true, null);
			System.out.println(text);
			fetcher2.close();
			
			// fetch text again but a different way
			text = fetcher2.fetchText(StringDecoder.decode(EMPTY));
			System.out.println(text);
			fetcher2.close();
			
			// Fetch the url again in a different way
			fetcher2.fetchUrl(StringDecoder.decode(EMPTY)); 
			System.out.println(new StringBuilder(StringDecoder.decode(EMPTY)).append(fetcher2.connection.getPath()).append(StringDecoder.decode(EMPTY)).append(fetcher2.connection.getStatusText()).toString());
			final Header[] headers = fetcher2.connection.getResponseHeaders();
			for (int i=0; i<headers.length; i++)
				System.out.print(headers[i].toString());
			fetcher2.close();
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Apply the proxy configured through system properties, if the properties enable it.
	 * Any error is logged and otherwise ignored.
	 */
	private void applyProxyFromSystemProperties() {
		try {
			if (System.getProperty(StringDecoder.decode(EMPTY)) == null
					|| !System.getProperty(StringDecoder.decode(EMPTY)).equalsIgnoreCase(StringDecoder.decode(EMPTY)))
				return;
			final String host = System.getProperty(StringDecoder.decode(EMPTY));
			final String port = System.getProperty(StringDecoder.decode(EMPTY));
			final String user = System.getProperty(StringDecoder.decode(EMPTY));
			final String password = System.getProperty(StringDecoder.decode(EMPTY));
			if (host == null || !FileUtils2.isNumeric(port))
				return;
			applyProxy(host, Integer.parseInt(port), user, password);
		} catch (Throwable e) {
			Logger2.log2(40000, this, new StringBuilder(StringDecoder.decode(EMPTY)).append(e.getMessage()).toString());
		}
	}
	
}
