/*
 * Holds one MIME part: its text lines, its raw header block, and metadata taken from those headers
 * or set by the caller. setRaw stores the header text and calls parseHeaders, which parses it once
 * with HttpParser into a cached Header array. parseHeaders then fills contentType, contentLength
 * and disposition, and these feed getSizeText, getFileName and isDisplayable. An error recorded by
 * setError or parseStatusLine makes isValid return false. The signed, hidden, inline, multipart,
 * count and certificate values are stored and returned as given and are not derived from the
 * headers.
 */
package com.velronia.util;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpParser;
import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ParseException;
import javax.security.cert.X509Certificate;

import unnamed.StringDecoder;

public class MimePart {
	/**
	 * Filled in order by addLine. getLines returns this same list, so a caller's changes to it
	 * show up here.
	 */
	private List<String> lines;
	private String raw;
	private int count;
	/**
	 * Stays null while the part is valid. It is set by setError or parseStatusLine and read by
	 * isValid and getError.
	 */
	private String error;
	private List<X509Certificate> certificates;
	private boolean hidden;
	/**
	 * Starts at 0, holds the three-digit code parsed by parseStatusLine, and becomes -1 when that
	 * parse fails.
	 */
	private int status;
	private boolean signed;
	private String contentType;
	private String contentLength;
	private String fileNameHint;
	private boolean inline;
	private String transferEncoding;
	private String contentId;
	private String disposition;
	private boolean multipart;
	/**
	 * Null means the raw text has not been parsed yet, or the parse threw. getHeader finds nothing
	 * while it is null.
	 */
	private Header[] headers = null;

	public MimePart() {
		lines = new ArrayList<String>();
		status	= 0;
		count = 0;
	}
	public void addLine( String line ) {
		lines.add( line );
	}
	public List<String> getLines() {
		return lines;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public void setHidden( boolean hidden ) {
		this.hidden = hidden;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setSigned(boolean signed) {
		this.signed = signed;
	}
	public boolean isSigned() {
		return signed;
	}
	public void setContentType( String contentType ) {
		this.contentType = contentType;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}
	public String getContentLength() {
		return contentLength;
	}
	public void setFileNameHint(String fileNameHint) {
		this.fileNameHint = fileNameHint;
	}
	public String getFileNameHint() {
		return fileNameHint;
	}
	public void setInline( boolean inline ) {
		this.inline = inline;
	}
	public boolean isInline() {
		return inline;
	}
	public void setError( String error ) {
		this.error = error;
	}
	public void setTransferEncoding( String transferEncoding ) {
		this.transferEncoding = transferEncoding;
	}
	public String getTransferEncoding() {
		return transferEncoding;
	}
	public void setRaw(String raw) {
		this.raw = raw;
		// The cache must be cleared before parsing, because parseHeaders only parses when headers
		// is null. Without this step the previous raw text's headers would be reused.
		headers = null;
		parseHeaders();
	}
	public String getRaw() {
		return raw;
	}
	/**
	 * This method parses the status line and extracts the three digit status that
	 * follows a fixed prefix. If the line is missing or too short, or the number
	 * cannot be parsed, the error is set; in the latter case the status becomes -1.
	 */
	public void parseStatusLine( String headerLine ) {
		if ( headerLine == null || headerLine.length() < StringDecoder.decode("").length()) {
			error = StringDecoder.decode("") + headerLine;
			return;
		}
		int i = StringDecoder.decode("").length();
		try {
			// Reads the three characters after the prefix. With a prefix of length n, characters n
			// to n+2 are parsed. A non-digit, or a line shorter than n+3, throws and lands in the
			// catch below.
			status = Integer.parseInt( headerLine.substring( i, i+3 ));
		}
		catch( Exception e ) {
			error = StringDecoder.decode("") + e.getMessage();
			status = -1;
		}
		return;
	}
	
	/**
	 * Trims the value, drops the first quote mark of either kind, and stops at the next quote mark
	 * of either kind. For example, `"a b.txt"; x=1` becomes a b.txt. Text with no quotes is
	 * returned whole, and null gives "".
	 */
	String extractQuoted(String value) {
		if ( value == null ) return "";
		value = value.trim();
		boolean seenOnce = false;
		StringBuffer buffer = new StringBuffer();
		for ( char ch : value.toCharArray() ) {
			if ( ch == '"' || ch == '\'' ) {
				if ( seenOnce ) {
					break;
				}
				seenOnce = true;
				continue;
			}
			buffer.append(ch);
		}
		return buffer.toString();
	}
	/**
	 * Parses the headers of the raw text, unless already parsed, and extracts
	 * the content type, content length and disposition from them.
	 */
	public void parseHeaders() {
		try {
			if ( headers == null ) {
				InputStream is = FileUtils2.toInputStream( raw );
				headers = HttpParser.parseHeaders( is );
			}
			// These three fields are overwritten on every call, so values set earlier through the
			// setters are replaced, with null when a header is absent. If parsing throws, the
			// exception is only logged, the fields keep their earlier values and error stays
			// unset.
			contentType = getHeader("Content-Type");
			contentLength = getHeader("Content-Length");
			disposition = getHeader("Content-Disposition");
			
		} catch (HttpException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		catch ( IOException e ) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}
	public String getHeader(String string) {
		if ( raw == null ) return null;
		if ( headers == null ) { 
			return null;
		}
		// Names are compared without case, and the first matching header wins.
		for ( Header header:headers ) {
			if ( header.getName().equalsIgnoreCase(string)) {
				return header.getValue();
			}
		}
		return null;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public void incrementCount() {
		this.count++;
	}
	public String getSizeText() {
		// A content length that parses to 0 gives an empty string. Otherwise the text is the
		// scaled number followed by its unit, each followed by decoded text.
		long size = FileUtils2.parseSize(contentLength, 0);
		if ( size == 0 ) {
			return "";
		}
		return FileUtils2.scaledValue(size) + StringDecoder.decode("") + FileUtils2.sizeUnit(size) + StringDecoder.decode("");
	}
	public String getContentId() {
		return contentId;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public String getDisposition() {
		return disposition;
	}
	public void setDisposition(String disposition) {
		this.disposition = disposition;
	}
	public void setMultipart( boolean multipart ) {
		this.multipart = multipart;
	}
	public boolean isMultipart() {
		return multipart;
	}
	public void setCertificates( List<X509Certificate> certs ) {
		this.certificates = certs;
	}
	public List<X509Certificate> getCertificates() {
		return certificates;
	}
	public String getError() {
		return error;
	}
	public String getFileName() {
		// The name comes from three sources in order. First is the filename parameter parsed by
		// ContentDisposition. Next is a manual scan of the disposition. Last is the final segment
		// of fileNameHint, and if none of these applies the result is "".
		if ( disposition != null && disposition.toLowerCase().indexOf("filename") >= 0 ) {
			try {
				ContentDisposition cd = new ContentDisposition(disposition);
				String name = cd.getParameter("filename");
				if ( name != null && ! name.isEmpty()) {
					return name;
				}
			} catch (ParseException e) {
				Logger2.log(10000, this, StringDecoder.decode("") + e.getMessage());
			}

			// Fallback for when parsing failed or gave no name. It finds the first "filename" in
			// any case and the first '=' after it, so for `attachment; filename='r.pdf'` it
			// returns r.pdf. With no '=' it falls through to the hint.
			int i = disposition.toLowerCase().indexOf("filename");
			int j = disposition.indexOf('=', i );
			if ( j >= 0) {
				return extractQuoted(disposition.substring(j+1));
			}
		}
		if ( fileNameHint != null ) {
			String tokens[] = FileUtils2.splitPath(fileNameHint);
			return tokens[tokens.length-1];
		}
		return "";
	}
	public boolean isValid() {
		return error == null? true: false;
	}
	public boolean isDisplayable() {
		// A missing content type counts as displayable. Otherwise the type must contain text/html,
		// text/plain or the decoded marker, and the match is case-sensitive.
		if ( contentType == null ) return true;
		if ( contentType.indexOf("text/html") < 0 && contentType.indexOf("text/plain") < 0 && contentType.indexOf(StringDecoder.decode("")) < 0 ) return false;
		return true;
	}
	public String getCertificateIssuer() {
		if ( certificates == null ) return "";
		// Only the first certificate's issuer is reported. A null or empty list gives "".
		if ( certificates.size() > 0 ) {
			return certificates.get(0).getIssuerDN().getName();
		}
		return "";
	}
}
