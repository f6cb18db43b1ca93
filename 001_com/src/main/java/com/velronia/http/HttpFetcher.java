package com.velronia.http;

import com.velronia.net.lookup.RangeMatcher;
import com.velronia.util.ByteEncoder;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.StringDecoder;

public class HttpFetcher {
	
	private static class Response {

		private OutputStreamWriter writer;
		private HttpURLConnection connection;
		private InputStream inputStream;
		private int statusCode;
		public InputStream getInputStream() { return inputStream; }
		public HttpURLConnection getConnection() { return connection; }

		public void close2() throws IOException {
			if (inputStream != null) inputStream.close();
			if (writer != null) writer.close();
		}
		
		public OutputStreamWriter getWriter() { return writer; }
	}

	  public HttpFetcher(String defaultHeaderValue){
		    this();
		    this.defaultHeaderValue = defaultHeaderValue;
	  }

	  public HttpFetcher(){}

	  private Map<String, String> requestHeaders = new Hashtable<String, String>();
	  private String defaultHeaderValue;
	  private int lastResponseCode;

	  public static final int UPLOAD_METHOD = 1;
	  public static final int POST_METHOD = 2;
	  public static final int GET_METHOD = 3;

	  public static final String USER_AGENT_PROPERTY = "velronia.http.user.agent";

	  /**
	   * 
	   * Download a URL and write it to a file
	   * 
	   * @param file real file
	   * @param sUrl the URL to download
	   * @param wrapper any wrapper object to send callback information, use null if not needed
	   * @return true when the download completes successfully, false otherwise
	   * @throws IOException in case of some communication errors
	   */
	  public boolean downloadFile(File file, String sUrl, RangeMatcher wrapper) throws IOException {
	    return downloadFile(file, sUrl, wrapper, false);
	  }

	  /**
	   * Download a URL and write it to a file.
	   * 
	   * @param file
	   * @param sUrl
	   * @return true when download completes successfully, false otherwise
	   * @throws IOException
	   */
	  public boolean downloadFile(File file, String sUrl) throws IOException {
	      return downloadFile(file, sUrl, null);
	  }

	  /**
	   * 
	   * Download a URL and write it to a file, following up to 10 redirects
	   * 
	   * @param file real file
	   * @param sUrl the URL to download
	   * @param wrapper any wrapper object to send callback information, use null if not needed
	   * @param append whether or not to append data to an existing file
	   * @return true when the download completes successfully, false otherwise
	   * @throws IOException in case of some communication errors
	   */
	  public boolean downloadFile(File file, String sUrl, RangeMatcher wrapper, boolean append) throws IOException {

	    Response response = openResponse(sUrl, true);

	    int respCode;
	    int count = 0;
	    while (count < 10){
	      respCode = response.connection.getResponseCode();
	      if (respCode == 301 || respCode == 302 || respCode == 307){

	        sUrl = response.connection.getHeaderField(unnamed.L.m(""));
	        response = openResponse(sUrl, true);
	        count++;

	      } else {
	        break;
	      }
	    }
	    return saveStream(file, response, wrapper, append);
	  }

	  /**
	   * 
	   * Download a file using http POST
	   * 
	   * @param file true file
	   * @param sUrl target url
	   * @param parameters post parameters
	   * @param readtimeout timeout
	   * @return true if the file was downloaded
	   * @throws IOException
	   */
	  public boolean downloadFile(File file, String sUrl, Map<String, String> parameters, int readtimeout) throws IOException {

	    Response response = this.openPost(sUrl, parameters, readtimeout);
	    return saveStream(file, response, null, false);
	  }

	  public String fetchText(String sUrl, Charset charSet) throws IOException {

	    Response response = openResponse(sUrl, true);
	    BufferedReader bir;
	    StringBuffer sb = new StringBuffer(4096);
	    String line;
	    bir = new BufferedReader(new InputStreamReader(response.getInputStream(), charSet));
	    while((line = bir.readLine()) != null){
	      sb.append(line).append("\r\n");
	    }
	    response.getInputStream().close();
	    bir.close();
	    return sb.toString();
	  }
	  
	  public byte[] fetchBytes(String sUrl3) throws IOException {

		  URL u = new URL(sUrl3);
		  if (u.getProtocol().equalsIgnoreCase(unnamed.L.m(""))){
			  return FileUtils2.readFully(u.openStream());
		  } 
		  
	    Response response = openResponse(sUrl3, true);

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    byte[] buffer = new byte[1024];
	    int count;

	    while ((count = response.getInputStream().read(buffer, 0, 1024))!= -1){
	      baos.write(buffer, 0, count);
	    }
	    response.close2();
	    return baos.toByteArray();
	  }

	  /**
	   * 
	   * Fetch HTTP headers for a URL
	   * 
	   * @param sUrl the URL to fetch headers for
	   * @return HTTP headers stored in a map
	   * @throws IOException in case of some communication errors
	   */
	  public Map<String, List<String>> fetchHeaders(String sUrl) throws IOException {
	    HttpURLConnection connection = openConnection2(sUrl, GET_METHOD);

	    Map<String, List<String>> h = connection.getHeaderFields();
	    Map<String, List<String>> actualMap = new HashMap<String, List<String>>();
	    List<String> key = new ArrayList<String>();
	    key.add(connection.getResponseCode()+"");
	    actualMap.put(unnamed.L.m(""), key);
	    actualMap.putAll(h);
	    connection.disconnect();
	    return actualMap;
	  }

	  public byte[] fetchBytes(String sUrl3, Map<String, String> parameters, int readtimeout) throws IOException{
	    Response response = openPost(sUrl3, parameters, readtimeout);

	    ByteArrayOutputStream baos = new ByteArrayOutputStream();

	    byte[] buffer = new byte[1024];
	    int count;

	    while ((count = response.getInputStream().read(buffer, 0, 1024))!= -1){
	      baos.write(buffer, 0, count);
	    }
	    response.close2();

	    if (response.statusCode>= 400)
	      return "ERROR".getBytes();
	    else
	      return baos.toByteArray();
	  }

	  /**
	   * 
	   * Internal method to write the result of an action onto a file
	   * 
	   * @param file real file
	   * @param response response as obtained using HTTP connection
	   * @param wrapper wrapper to send file download status, allows for the download to be canceled
	   * @param append whether to start from scratch or append
	   * @return whether the file was downloaded successfully or not
	   * @throws NumberFormatException
	   * @throws IOException in case of file writing errors
	   */
	  public boolean saveStream(File file, Response response, RangeMatcher wrapper, boolean append) throws NumberFormatException, IOException{
	    boolean writablecheck = false;

	    if (append){
	      writablecheck = true;
	    }

	    if (response.connection.getResponseCode()>= 200 && response.connection.getResponseCode()<300){

	      String contentLengthStr = response.connection.getHeaderField(unnamed.L.m(""));
	      long contentength = response.connection.getContentLength();

	      if (contentLengthStr != null && FileUtils2.isNumeric(contentLengthStr)){
	        contentength = Long.parseLong(contentLengthStr);
	      }

	      FileOutputStream fos = new FileOutputStream(file, writablecheck);
	      BufferedOutputStream bos = new BufferedOutputStream(fos);
	      long total = 0;
	      if (writablecheck){
	        total = file.length();
	      }

	      try {
	        byte data[] = new byte[4096];

	        int lastRead = 0;
	        while ((lastRead = response.inputStream.read(data)) != -1) {
	          total += lastRead;
	          bos.write(data, 0, lastRead);

	          if ((wrapper != null) && (!wrapper.matches(contentength, total, lastRead))){
	            break;
	          }
	        }
	      } catch (Throwable e){
	        Logger2.log(10000, this, unnamed.L.m("") + total);
	        bos.flush();
	        bos.close();
	        fos.close();
	        throw e;
	      }
	      Logger2.log(10000, this, unnamed.L.m("") + total);
	      bos.flush();
	      bos.close();
	      fos.close();
	      return contentength<=0? true: contentength==total;
	    } 
	    return false;
	  }

	  protected String getProxyHost()  {
	    return System.getProperty(unnamed.L.m(""), "");
	  }

	  protected String getProxyUser(){
	    return System.getProperty(unnamed.L.m(""), "");
	  }

	  protected String getProxyPassword(){
	    return System.getProperty(unnamed.L.m(""), "");
	  }

	  public String fetchText(String url, Map<String, String> parameters, String charset) throws IOException {
	    return fetchText(url, parameters, charset, 0);
	  }

	  public String fetchText(String url) throws IOException {
	    return fetchText(url, 2*60*60*1000);
	  }

	  public String fetchText(String url, Map<String, String> parameters) throws IOException {
	    return fetchText(url, parameters, null);
	  }

	  public String fetchText(String url, Map<String, String> parameters, String charset, int readTimeout) throws IOException {
	    Response response = openPost(url, parameters, readTimeout);
	    StringBuffer sb = new StringBuffer();
	    String line;
	    BufferedReader br;
	    if (charset != null){
	      br = new BufferedReader(new InputStreamReader(response.getInputStream(), charset));
	    } else {
	      br = new BufferedReader(new InputStreamReader(response.getInputStream()));
	    }
	    while((line = br.readLine()) != null){
	      sb.append(line).append("\r\n");
	    }
		updateDefaultHeaderValue(response);
	    br.close();
	    response.close2();
	    return sb.toString();
	  }


	  public Response openPost(String sUrl3, Map<String, String> map) throws IOException {
	    return openPost(sUrl3, map, 0);
	  }

	  public Response openPost(String sUrl3, Map<String, String> map, int readtimeout) throws IOException {

	    HttpURLConnection connect = openConnection2(sUrl3, POST_METHOD);
	    if (readtimeout>0)connect.setReadTimeout(readtimeout);
	    OutputStreamWriter writer = writeFormParams(connect, map);

	    Response response = new Response();

	    int r = connect.getResponseCode();

	    if (r>= 400)  Logger2.log(30000, this, unnamed.L.m("") + sUrl3 + unnamed.L.m("") + r);
	    response.connection = connect;
	    response.statusCode = connect.getResponseCode();
	    this.lastResponseCode = response.statusCode;
	    
	    // Do not close the stream, the caller will do that.
	    response.inputStream = connect.getInputStream();
	    response.writer = writer;
	    return response;
	  }


	  /**
	   * Fetches the text of a URL using the HTTP GET method
	   * 
	   * @param sUrl           string url to access
	   * @param readTimeout    read timeout in milliseconds
	   * @return the response text
	   * @throws                 IOException when there is a communication failure
	   */
	  public String fetchText(String sUrl, int readTimeout) throws IOException {

	    Response response = openResponse(sUrl, true, readTimeout);
	    StringBuffer sb = new StringBuffer(4096);
	    String line;
	    BufferedReader bir = new BufferedReader(new InputStreamReader(response.getInputStream()));
	    while((line = bir.readLine()) != null){
	      sb.append(line).append("\r\n");
	    }
	    response.getInputStream().close();
	    bir.close();
	    return sb.toString();
	  }

	  /**
	   * Encodes a request using the HTTP GET method with the default read timeout
	   * 
	   * @param sUrl           string url to access
	   * @param returnOnly     true if input stream is expected, false if output stream is expected.
	   * @return a response object
	   * @throws                 IOException when there is a communication failure
	   */

	  public Response openResponse(String sUrl, boolean returnOnly) throws IOException {
	    return openResponse(sUrl, returnOnly, 2*60*60*1000);
	  }

	  /**
	   * Encodes a request using the HTTP GET method defined above
	   * 
	   * @param sUrl 
	   * @param returnOnly whether or not this method is in read only mode or not
	   * @param readTimeout the action timeout in milliseconds
	   * @return the response in form of a type Response object
	   * @throws IOException in case of read write issues 
	   */
	  public Response openResponse(String sUrl, boolean returnOnly, int readTimeout) throws IOException {

	    HttpURLConnection connect = openConnection3(sUrl, GET_METHOD, readTimeout);
	    OutputStreamWriter writer = null;
	    if (!returnOnly){
	      writer = new OutputStreamWriter(connect.getOutputStream());
	    }
	    Response response = new Response();
	    response.connection = connect;
	    response.statusCode = connect.getResponseCode();
	    this.lastResponseCode = response.statusCode;
	    response.inputStream = connect.getInputStream();
	    response.writer = writer;
	    return response;
	  }

	  /**
	   * Creates an HTTP connection with the default read timeout
	   * @param sUrl3 resource url
	   * @param postOrGet Get/Post/Upload
	   * @return HTTP connection
	   * @throws MalformedURLException
	   * @throws IOException
	   */
	  public HttpURLConnection openConnection2(String sUrl3, int postOrGet) throws MalformedURLException, IOException {

	    HttpURLConnection connect = openConnection3(sUrl3, postOrGet, 2*60*60*1000);
	    return connect;
	  }

	  /**
	   * 
	   * Creates an HTTP connection.
	   * 
	   * @param sUrl3 resource url
	   * @param postOrGet Get/Post/Upload
	   * @param readTimeout read timeout in milliseconds
	   * @return HTTP connection
	   * @throws MalformedURLException
	   * @throws IOException
	   */
	  public HttpURLConnection openConnection3(String sUrl3, int postOrGet, int readTimeout) throws MalformedURLException, IOException {
	    URL url = new URL(resolveUrl(sUrl3));

	    HttpURLConnection connect  = (HttpURLConnection)  url.openConnection();

	    if (getProxyHost()!= null && getProxyHost().trim().length()>0 && getProxyUser().length()>0 && getProxyPassword().length()>0){
	      String usernamepassword = getProxyUser() + unnamed.L.m("") + getProxyPassword();
	      String encodedstring = new String(ByteEncoder.encode(new String(usernamepassword).getBytes()));
	      connect.setRequestProperty("Proxy-Authorization", unnamed.L.m("") + encodedstring);
	    }

	    connect.setDoInput(true);

	    if (postOrGet != GET_METHOD){
	      connect.setDoOutput(true);
	    }

	    connect.setUseCaches(false);
	    connect.setDefaultUseCaches(false);

	    if (defaultHeaderValue != null && defaultHeaderValue.length()>0){
	      connect.setRequestProperty(unnamed.L.m(""), defaultHeaderValue);
	    }

	    if (postOrGet == UPLOAD_METHOD){
	      connect.setRequestProperty("Content-Type", "application/octet-stream");
	    } else if (postOrGet == POST_METHOD){
	      connect.setRequestProperty("Content-Type", unnamed.L.m(""));
	    }

	    String userAgent = "";
	    userAgent = System.getProperty(HttpFetcher.USER_AGENT_PROPERTY, "");

	    if (userAgent.length()>0){
	      connect.setRequestProperty(unnamed.L.m(""), userAgent);
	    }

	    if (requestHeaders.size()>0){
	      for(String key : requestHeaders.keySet()){
	        String value = requestHeaders.get(key);
	        connect.setRequestProperty(key, value);
	      }
	    }

	    if (readTimeout>0){
	      connect.setReadTimeout(readTimeout);
	    }

	    return connect;
	  }

	  /**
	   * 
	   * Resolves the url to be opened
	   * 
	   * @param sUrl3 url
	   * @return the url, unmodified or modified as necessary
	   */
	  protected String resolveUrl(String sUrl3){
	    return sUrl3;
	  }

	  public void setDefaultHeaderValue(String value){
	    this.defaultHeaderValue = value;
	  }

	  private OutputStreamWriter writeFormParams(URLConnection connect, Map<String, String> parameters) throws IOException {

	    Set<String> keys = parameters.keySet();
	    Iterator<String> iter = keys.iterator();
	    StringBuffer s = new StringBuffer();
	    while(iter.hasNext()){
	      String key = iter.next();
	      String value = parameters.get(key);
	      if (value == null){ continue; }
	      if (s.length()>0) s.append(unnamed.L.m(""));
	      s.append(URLEncoder.encode(key, "UTF-8"));
	      s.append(unnamed.L.m(""));
	      s.append(URLEncoder.encode(value, "UTF-8"));
	    }

	    OutputStreamWriter writer = new OutputStreamWriter(connect.getOutputStream());

	    if (s.length() >0){
	      writer.write(s.toString());
	    }
	    writer.flush();
	    return writer;
	  }

		public String getDefaultHeaderValue() {
			return defaultHeaderValue;
		}

		public void setRequestHeader(String name, String value) {
			requestHeaders.put(name, value);
		}

		public int getLastResponseCode() {
			return lastResponseCode;
		}

		/**
		 * 
		 * Extracts a value from a response header
		 * @param con the connection to read the header from
		 * @return the extracted value, or null if there is none
		 */

		public static String extractHeaderValue(HttpURLConnection con) {

			String header = con.getHeaderField(unnamed.L.m(""));

			if (header == null || header.length()==0) return null;

			String fileName = RegexUtils.extractFirst(header, unnamed.L.m(""));

			if (fileName != null && fileName.length() > 0){
				return fileName;
			} else {
				return null;
			}
		}

		private void updateDefaultHeaderValue(Response response) {
			String contentDisposition = extractHeaderValue(response.getConnection());
			if (contentDisposition !=null)
				defaultHeaderValue = contentDisposition;
		}

}
