/*
 * Holds the result of one HTTP fetch: status code, headers, body lines, certificates, a count and
 * several flags. setRawHeaders stores the header text and parses it at once with
 * commons-httpclient's HttpParser, copying Content-Type, Content-Length and Content-Disposition
 * into their fields, while getHeader searches the parsed array case-insensitively. parseStatusLine
 * sets either statusCode or error, and isSuccess reports only whether error is unset. getFilename
 * prefers a filename from Content-Disposition and falls back to the last segment of the location.
 */
package com.velronia.util;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpParser;
import org.apache.commons.httpclient.HttpException;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ParseException;
import javax.security.cert.X509Certificate;

public class Page
{
	/**
	 * Null until parseHeaders succeeds; setRawHeaders clears it so an earlier array is never
	 * reused.
	 */
	private Header[] headers     = null; // parsed headers
	/**
	 * Body lines in the order addLine received them; getLines hands out this same list.
	 */
	private List<String> lines  = new ArrayList<String>();  
	private String     baseName;
	private String     location;
	private String     rawHeaders;
	private String     contentType;  // e.g. "text/html; charset=UTF-8", comes from header
	private String     contentLength;//e.g. 100
	/**
	 * A non-null value marks the page failed, and isSuccess looks at nothing else.
	 */
	private String     error;
	/**
	 * Stays 0 until a status line is parsed, and becomes -1 when the three code characters are not
	 * a number.
	 */
	private int        statusCode = 0;
	private String     contentDisposition;
	private int        count = 0;
	private String     description;
	private List<X509Certificate> certificates;
	
	private boolean    complete;
	private boolean secure;
	private boolean   embedded;
	private boolean inline;
	
	
	public Page()
	{
		headers = null;
		lines = new ArrayList<String>();
		statusCode = 0;
	}
	
	// strips quotes; stops at the second quote
	String unquote( String name)
	{
		// Text before the first quote is kept, either quote kind opens and either closes, and
		// everything after the closing quote is dropped: x"y"z gives xy, and 'a b' c gives a b.
		if ( name == null)
			return "";
		name = name.trim();
		StringBuffer unquoted = new StringBuffer();
		boolean inQuote = false;
		for ( char c : name.toCharArray())
		{
			if ( c == '"' || c == '\'')
			{
				if ( inQuote)
					break;
				inQuote = true;
				continue;
			}
			unquoted.append( c);
		}
		return unquoted.toString();
	}
	
	public boolean isTextBody()
	{
		// A page without Content-Type is treated as text.
		if ( contentType == null)
			return true;
		// Substring tests, so parameters such as a charset do not stop a match, but the comparison
		// is case-sensitive.
		if ( contentType.indexOf("text/html") >= 0 ||
				contentType.indexOf("text/plain") >= 0 ||
				contentType.indexOf(StringDecoder.decode("")) >= 0)
			return true;
		return false;
	}
	
	public String getIssuerName()
	{
		// Only the first certificate's issuer is reported; a null or empty list gives an empty
		// string.
		if ( certificates == null)
			return "";
		if ( certificates.size() > 0)
			return certificates.get( 0).getIssuerDN().getName();
		return "";
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void incrementCount()
	{
		count++;
	}

	public String getError()
	{
		return error;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	// parse the status line and set status code...
	// if this is not a valid status line, set error 
	public void parseStatusLine( String statusLine)
	{
		// A null or too-short line sets error and leaves statusCode unchanged.
		if ( statusLine == null || statusLine.length() < StringDecoder.decode("").length()) 
		{
			error = StringDecoder.decode("") + statusLine;
			return;
		}
		// The code is the three characters right after a fixed-length prefix.
		int    i              = StringDecoder.decode("").length();
		String rest           = statusLine.substring( i, i+3);
		
		try
		{
			statusCode = Integer.parseInt( rest);
		}
		catch (Exception e)
		{
			// A bad code sets error and statusCode -1, so it can be told apart from the initial 0.
			error = StringDecoder.decode("") + e.getMessage();
			statusCode = -1;
		}
	}
	
	public int getStatusCode()
	{
		return statusCode;
	}
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}
	public List<String> getLines()
	{
		return lines;
	}

	/**
	 * Add a line.
	 * 
	 * @param line
	 *            The line
	 */
	public void addLine(String line)
	{
		lines.add(line);
	}

	public String getBaseName()
	{
		return baseName;
	}

	public void setBaseName(String baseName)
	{
		this.baseName = baseName;
	}
	
	public String  getHeader( String name)
	{
		// Needs both the raw text and the parsed array; gives the first header whose name matches
		// ignoring case, or null.
		if ( rawHeaders == null)
			return null;
		if ( headers == null)
			return null;
		for ( Header h : headers)
			if ( h.getName().equalsIgnoreCase( name))
				return h.getValue();
		return null;
	}
	/**
	 * Determine if the page is complete.
	 * 
	 * @return True if complete.
	 */
	public boolean isComplete()
	{
		return complete;
	}

	/**
	 * Set whether this page is complete.
	 * 
	 * @param complete
	 *            True if complete.
	 */
	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}
	
	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}


	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getContentDisposition()
	{
		return contentDisposition;
	}

	public String getFilename()
	{
		if ( contentDisposition != null && contentDisposition.toLowerCase().indexOf( "filename") >= 0)
		{
			try
			{
				// JavaMail's ContentDisposition parses the value as a MIME header; a non-empty
				// filename parameter is returned directly.
				ContentDisposition cd = new ContentDisposition( contentDisposition);
				String s = cd.getParameter( "filename");
				if ( s != null && !s.isEmpty())
					return s;
			}
			catch ( ParseException e)
			{
				PerfLog.logAt( 10000, this, StringDecoder.decode("") + e.getMessage());
			}
			// fall back 
			int i = contentDisposition.toLowerCase().indexOf( "filename");
			int j = contentDisposition.indexOf( '=', i);
			if ( j >= 0)
			{
				String s = contentDisposition.substring( j+1);
				return unquote( s);
			}
		}
		if ( location != null)
		{
			// Without a usable Content-Disposition, the last path segment of location is used.
			String[] tokens = FileUtils2.splitPath( location);
			return tokens[tokens.length-1];
		}
		return "";
	}
	
	public void setContentDisposition(String contentDisposition)
	{
		this.contentDisposition = contentDisposition;
	}
	

	public String getContentLength()
	{
		return contentLength;
	}
	public void setContentLength(String contentLength)
	{
		this.contentLength = contentLength;
	}

	public String describeLength()
	{
		// parseLong defaults to 0, so a missing, non-numeric or zero length gives an empty
		// description.
		long i = FileUtils2.parseLong(contentLength, 0);
		if ( i == 0L)
			return "";
		StringBuffer buf = new StringBuffer();
		buf.append( FileUtils2.scaledValue(i));
		buf.append( StringDecoder.decode(""));
		buf.append( FileUtils2.sizeUnit(i));
		buf.append( StringDecoder.decode(""));
		return buf.toString();
	}
	
	public boolean isSuccess()
	{
		// The status code plays no part, so a 404 with no error still counts as success.
		if ( error == null)
			return true;
		return false;
	}
	public String getRawHeaders()
	{
		return rawHeaders;
	}
	public void setRawHeaders(String rawHeaders)
	{
		this.rawHeaders = rawHeaders;
		// Clearing headers first makes parseHeaders parse the new text instead of keeping the
		// previous array.
		headers = null;
		parseHeaders();
	}

	public void parseHeaders()
	{
		try
		{
			// The three fields are overwritten from the headers, including any values set earlier
			// through setters, and become null for absent headers.
			if ( headers == null)
				headers  = HttpParser.parseHeaders( FileUtils2.toInputStream( rawHeaders));
			this.contentType = getHeader( "Content-Type");
			this.contentLength = getHeader( "Content-Length");
			this.contentDisposition = getHeader( "Content-Disposition");
		}
		catch (HttpException e)
		{
			// If parsing throws, headers stays null, so getHeader returns null and the three
			// fields keep their old values.
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage());
		}
		catch (IOException e)
		{
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}

	public List<X509Certificate> getCertificates()
	{
		return certificates;
	}

	public void setCertificates(List<X509Certificate> certificates)
	{
		this.certificates = certificates;
	}

	public boolean isInline()
	{
		return inline;
	}

	public void setInline(boolean inline)
	{
		this.inline = inline;
	}

	public boolean isSecure()
	{
		return secure;
	}

	public void setSecure(boolean secure)
	{
		this.secure = secure;
	}

	public boolean isEmbedded()
	{
		return embedded;
	}

	public void setEmbedded(boolean embedded)
	{
		this.embedded = embedded;
	}

	
}
