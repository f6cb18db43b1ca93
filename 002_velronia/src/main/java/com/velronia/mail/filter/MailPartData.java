/*
 * Holds the data of one MIME part: raw bytes or text, headers, content type, names and a status.
 * getBytes returns the raw bytes, or the text as UTF-8 for a named part that has no raw bytes.
 * getContentString gives base64 text wrapped at 72 characters when only raw bytes exist. Header
 * and charset lookups reparse the stored strings on every call.
 */
package com.velronia.mail.filter;

import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

import unnamed.StringDecoder;

public class MailPartData 
{
	public static			int			DEFAULT_KIND			= 0;
	
	private		String 	text;
	public 	static	int 	KIND_NONE			= 0;
	public 	static	int 	KIND_TEXT			= 1;
	public 	static	int 	KIND_ATTACHMENT	= 1;
	public 	static	int 	KIND_INLINE		= 2;
	private 		int 	kind;
	private			int 	status;
	private 		boolean decoded;
	/**
	 * Undecoded part bytes. When non-null they take precedence over text in getBytes, and when
	 * text is empty they drive getContentString.
	 */
	private 		byte[] 	rawContent;
	

	private 		boolean multipart;
	
	private			String	boundary;
	private 		int 	index;
	private			String	contentId;
	private 		String 	headers;
	private 		String 	decodedName;
	/**
	 * Bare type as passed to the constructor, possibly trimmed; separate from contentTypeHeader,
	 * which getCharset parses.
	 */
	private 		String 	contentType;
	private			String 	contentTypeHeader;		// Full content-type header value
	private			String 	fileName;
	private			Part 	part; 
	
	
	public String getText() 
	{
		return text;
	}

	public String getHeaders() 
	{
		return headers;
	}

	public boolean isMultipart() 
	{
		return multipart;
	}

	public int getIndex() 
	{
		return index;
	}

	public void setIndex(int index) 
	{
		this.index = index;
	}

	public void setBoundary(String boundary) 
	{
		this.boundary = boundary;
	}

	public byte[] getBytes() 
	{
		// Raw bytes win whenever present or when the part has no decoded name; only a named part
		// without raw bytes falls back to its text.
		if  ( decodedName == null || decodedName.length() == 0 || rawContent != null)
			return rawContent;
		if( text == null )
			return null;
		else
			try {
				return text.getBytes("UTF-8");
			} catch (Throwable e) {
				// If UTF-8 encoding fails, the platform default charset is used rather than
				// failing.
				return text.getBytes();
			}
	}

	public String getContentString() 
	{
		if (rawContent != null && ( null ==  text || text.length() == 0))	// If we have both the raw and text, then the ENCODED content may already be set thru calls to setText
		{
			char[] chars		= Base64Files.encode(rawContent); 
			// A null result from the encoder yields an empty string.
			if (chars == null)
				return "";
			StringBuffer sb 	= new StringBuffer(chars.length + 500);
			int		dO		= 72;		// line length, must be 4*18 or 72
			for (int i=0; i<chars.length; i++)
			{
				sb.append(chars[i]);
				// Inserts CRLF after every 72nd character. For 150 encoded characters, breaks
				// follow indexes 71 and 143, leaving 6 characters on the last line; a length that
				// is an exact multiple of 72 ends with CRLF.
				if ( i > 0 && (i+1) % dO == 0)
					sb.append("\r\n");
			}
			return sb.toString();
		}
		else
		{
			return text==null ? "" : text;
		}
	}
	
	public int getStatus() 
	{
		return status;
	}
	
	public void setCharsetContentType(String contentType) 
	{
		this.contentTypeHeader = contentType;
	}
	
	public String getCharset() 
	{
		if (contentTypeHeader == null)
		{
			return null;
		}
		try 
		{
			// Parses the full header value on each call; malformed or otherwise failing input
			// returns null rather than throwing.
			ContentType contentType		= new ContentType(contentTypeHeader);
			 
			return contentType.getParameter("charset");
		} 
		catch (ParseException e) 
		{
			return null;
		}
		catch (Throwable t) 
		{
			return null;
		}
	}
	
	public void setText(String text) 
	{
		this.text = text;
	}
	
	public void setPart(Part part) 
	{
		this.part = part;
	}
	
	public void	readHeaders(Part part)
	{
		if(part == null)
			return;
		try
		{
			StringBuffer 		headers = new StringBuffer(1024);
			// Each header is written as name, a fixed separator, value and CRLF, which is the text
			// getHeader2 later feeds back to InternetHeaders.
			for (Enumeration e = part.getAllHeaders(); e.hasMoreElements();)
			{
				
				Header temp = (Header) e.nextElement();
				headers.append(temp.getName()).append(StringDecoder.decode("")).append(temp.getValue()).append("\r\n");
			}
			
			this.headers = headers.toString();
		}
		catch (MessagingException e)
		{
			// On failure the earlier headers value is kept and the error is only logged.
			PerfLog.logAt(	40000, this, StringDecoder.decode("") + e.getMessage());
		}
	}

	public void setMultipart(boolean multipart) 
	{
		this.multipart = multipart;
	}

	public void setContentId(String contentId) 
	{
		this.contentId = contentId;
		
	}
	
	public void setDecodedName(String name)
	{
		try
		{
			if (name == null) 
			{
				decodedName = null;
			}
			else
			{
				// decodeText turns RFC 2047 encoded words into text; an unsupported charset keeps
				// the name as given.
				decodedName	=	MimeUtility.decodeText(name);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			decodedName = name;
		}
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public String getContentId()
	{
		return this.contentId;
	}
	
	public Part getPart()
	{
		return this.part;
	}
	
	public String getContentType() 
	{
		if (contentType == null)
		{
			return "";
		}
		return contentType;
	}


	public String getHeader2(String headerName) 
	{
		if (headers == null)
		{
			return null;
		}
		try 
		{
			// Reparses the stored header text on every call. No match or a parse failure returns
			// null, and several values of one name are joined with a fixed delimiter.
			InternetHeaders ih		= new InternetHeaders(FileUtils2.toInputStream(	headers ));
		
			return ih.getHeader(headerName, StringDecoder.decode(""));
		} 
		catch (MessagingException e) 
		{
		}
		
		return null;
	}

	public void setContentType(String contentType) 
	{
		this.contentType = contentType;
	}

	public String getBoundary() 
	{
		return this.boundary;
	}
	
	public void setDecoded(boolean decoded) 
	{
		this.decoded = decoded;
	}
	
	public MailPartData(int kind, String text, String contentType, byte[] rawContent)
	{
		this.kind 			= kind;
		this.text 			= text;
		this.status			= KIND_NONE;
		this.decoded		= false;
		this.rawContent		= rawContent;
		// A content type ending in a fixed suffix loses its last two characters. Null passes
		// through here, and getContentType later maps it to an empty string.
		if (contentType != null && contentType.endsWith(StringDecoder.decode("")))
		{
			this.contentType	= contentType.substring(0, contentType.length()-2);
		}
		else
		{
			this.contentType	= contentType;
		}
	}

	public String 	getContentTypeValue() 
	{
		return contentTypeHeader;
	}

	public int getKind() 
	{
		return this.kind;
	}

	public byte[] allocateBytes(int size) 
	{
		// Replaces any previous content with a zero-filled array and returns it so the caller can
		// fill it in place; getBytes then returns these bytes.
		rawContent =  new byte[size];
		return rawContent;
	}

	public void setHeaders(String headers) 
	{
		this.headers = headers;
	}
	
	public boolean isDecoded() 
	{
		return this.decoded;
	}

	public String getDecodedName() 
	{
		return this.decodedName;
	}

	public void setStatus(int status) 
	{
		this.status	= status;
	}

	/**
	 * Returns 1 when a file name is set, 2 when only a decoded name is set, 0 otherwise.
	 */
	public int getPartKind()
	{
		
		if (		(decodedName == null || decodedName.isEmpty() ) 
				&& 	(fileName == null   || fileName.isEmpty() )   			)
		{
			return 0;
		}
		
		// The file name is checked first, so a part that has both names reports 1.
		if  (fileName != null && !fileName.isEmpty())
		{
			return 1;
		}
		
		if  (decodedName != null && !decodedName.isEmpty())
		{
			return 2;
		}
		
		return 0;
	}

	public String getFileName() 
	{
		return this.fileName;
	}
	
}
