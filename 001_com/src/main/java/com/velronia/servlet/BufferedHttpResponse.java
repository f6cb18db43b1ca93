/*
 * Implements HttpServletResponse by collecting the whole reply in memory so it can be taken out
 * later as one byte array. Headers go into an InternetHeaders store, and the body goes into a
 * CapturingOutputStream that is reached through both getOutputStream and getWriter. Status,
 * content type, encoding and length are kept as plain fields. getResponseBytes joins the status
 * line and header block from buildHeaderBlock with the captured body bytes.
 */
package com.velronia.servlet;

import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.mail.Header;
import javax.mail.internet.InternetHeaders;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class BufferedHttpResponse implements HttpServletResponse {
	private int status;
	/**
	 * Only stored and reported back; nothing in this class reads it to limit the body.
	 */
	private int bufferSize = 4096;
	private List<Cookie> cookies;
	CapturingOutputStream body;
	private Locale locale ;
	private InternetHeaders headers;
	private String contentType;
	/**
	 * -1 means unset; buildHeaderBlock writes a length line only for values above zero.
	 */
	private int contentLength = -1;
	private String characterEncoding;


	public void addCookie(Cookie cooki) {
		cookies.add(cooki);
	}

	public List<Cookie> getCookies() {
		return cookies;
	}

	public BufferedHttpResponse() {
		super();
		characterEncoding = "";
		// Cookies are kept apart from the headers and never written into the header block; callers
		// read them through getCookies.
		cookies = new ArrayList<Cookie>();
		contentType = "";
		locale= Locale.getDefault();
		// Stays 200 until setStatus or sendError changes it.
		status = 200;
		body = new CapturingOutputStream();
		headers = new InternetHeaders();
	}

	public void setIntHeader(String name, int value) {
		headers.addHeader(name, Integer.toString(value));
	}

	public void flushBuffer() throws IOException {
		body.flush();
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setHeader(String name, String value) {
		headers.setHeader(name, value);
	}

	public void addHeader(String name, String value) {
		headers.addHeader(name, value);
	}

	/**
	 * Begins with a status line built around the current status code, then each stored header line
	 * ending in CRLF, and a final CRLF that divides headers from body. The default lines are
	 * written only when the store is empty, so setting any one header drops the default content
	 * type and date lines.
	 */
	private String buildHeaderBlock() {
		String b1=unnamed.L.m("");
		b1 += status + unnamed.L.m("");
		StringBuffer b2 = new StringBuffer();
		for (Enumeration en=headers.getAllHeaderLines(); en.hasMoreElements(); ) {
			b2.append(en.nextElement()+"\r\n");
		}
		if (b2.length()==0) {//no headear has been set. Set the defaults ourselves
			b2.append((""+getContentType()+unnamed.L.m("")+getCharacterEncoding()+
					"\r\n" +unnamed.L.m("") +unnamed.L.m("")+formatDate(System.currentTimeMillis())+"\r\n"+unnamed.L.m("")));
			// Zero or a negative length, including the -1 default, is left out.
			if (contentLength > 0) {				
				b2.append(unnamed.L.m("")).append(contentLength+"\r\n");
			}
		}
		return new StringBuilder(String.valueOf(b1)).append(b2.toString()+"\r\n").toString();
	}

	public void setDateHeader(String name, long date) {
		headers.setHeader(name, formatDate(date));
	}

	public void addDateHeader(String name, long date) {
		headers.addHeader(name, formatDate(date));
	}

	public void addIntHeader(String name, int value) {
		headers.addHeader(name, value+"");
	}

	public boolean isCommitted() {
		return false;
	}

	/**
	 * Only the body is replaced; headers, status and cookies are kept.
	 */
	public void reset() {
		body = new CapturingOutputStream();
	}
	public void resetBuffer() {
		body = new CapturingOutputStream();
	}

	public String getHeader(String name) {
		// InternetHeaders joins repeated values with the given delimiter and returns null when the
		// name is absent.
		return headers.getHeader(name, unnamed.L.m(""));
	}

	/**
	 * Names match without regard to case, and an unknown name gives an empty list.
	 */
	public Collection<String> getHeaders(String name) {
		Enumeration allHeaders=headers.getAllHeaders();
		List<String> result = new ArrayList<String>();

		Header header=null;
		for (Enumeration en = allHeaders; en.hasMoreElements();) {
			header = ((Header)en.nextElement());				
			if (header.getName().equalsIgnoreCase(name)) {				
				result.add(header.getValue());
			}
		}
		return result;
	}

	public void setStatus(int statusCode, String statusMessage) {
		status = statusCode;
	}

	/**
	 * A name added more than once is listed once for each value.
	 */
	public Collection<String> getHeaderNames() {
		Enumeration allHeaders=headers.getAllHeaders();
		List<String> result = new ArrayList<String>();

		Header header=null;
		for (Enumeration en = allHeaders; en.hasMoreElements();) {
			header = ((Header)en.nextElement());				
			result.add(header.getName());
		}
		return result;
	}

	public boolean containsHeader(String name) {
		String val = headers.getHeader(name, unnamed.L.m(""));
		if (val!=null) {
			return true;
		}
		return false;
	}

	/**
	 * reset and resetBuffer replace this stream, so a stream taken before a reset no longer feeds
	 * getResponseBytes.
	 */
	public ServletOutputStream getOutputStream() throws IOException {
		return body;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int sc) {
		status = sc;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * The header block is encoded with the platform default charset, and the body bytes are added
	 * after it unchanged.
	 */
	public byte[] getResponseBytes() {
		return FileUtils2.concat(this.buildHeaderBlock().getBytes(), body.getBytes());
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Only records the status code; the message is ignored.
	 */
	public void sendError(int sc, String msg) throws IOException {
		sendError(sc);
	}

	public String getContentType() {
		return contentType;
	}

	public void setCharacterEncoding(String charset) {
		characterEncoding = charset;
	}

	@Override
	public String encodeURL(String url) {
		// not needed as URL re-write is not handled... i.e. no session implementation
		return url;		
	}

	@Override
	public String encodeRedirectURL(String url) {
		// not needed as URL re-write is not handled... i.e. no session implementation
		return url;
	}

	@Override
	public String encodeUrl(String url) {
		// not needed as URL re-write is not handled... i.e. no session implementation
		return url;		
	}

	@Override
	public String encodeRedirectUrl(String url) {
		// not needed as URL re-write is not handled... i.e. no session implementation
		return url;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		//not implemented
		
	}

	@Override
	public void sendError(int sc) throws IOException {		
		setStatus(sc);
	}

	/**
	 * Builds a new formatter on each call, in the US locale, so month and day names do not follow
	 * the default locale.
	 */
	private String formatDate(long date){
		SimpleDateFormat formatter = new SimpleDateFormat(unnamed.L.m(""), Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone(unnamed.L.m("")));
		return formatter.format(date);
	}

	@Override
	public void setContentLength(int len) {
		contentLength = len;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	@Override
	public void setBufferSize(int size) {
		bufferSize = size;
	}

	/**
	 * Each call wraps the body in a new buffering PrintWriter, so text reaches the body only after
	 * the caller flushes or closes it.
	 */
	@Override
	public PrintWriter getWriter() throws IOException {		
		return new PrintWriter(this.body);
	}

	@Override
	public void setContentLengthLong(long len) {
		// ignored
	}
}
