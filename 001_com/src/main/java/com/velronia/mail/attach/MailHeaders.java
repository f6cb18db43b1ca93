package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;
import com.velronia.dns.DnsResolver;
import com.velronia.regex.RegexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Set;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import unnamed.StringDecoder;

/**
 * Given a RFC 2822 message (or, more accurately, RFC 822 message), can
 * parse the message headers into a simple object. 
 *
 */
public class MailHeaders
{
	private File file = null;
	static final String ORIGINATING_IP_HEADER = "x-originatingip";
	private boolean parsed = false;
	private InternetHeaders headers;
	public static final String RECEIVED_HEADER = "received";
		// note use of lower case
	public static final String SUBJECT_HEADER = "Subject";

	public String getRecipient()
	{
		// First, look for X-SMRecipient.  Prefer this header over all others
		String sRecipient = this.getHeaderValue("X-SMRecipient");
		if (sRecipient != null && sRecipient.trim().length() > 0)
			return sRecipient;

		// Otherwise, join the values of the matching headers
		String s[] = {"", StringDecoder.decode("")};
		Enumeration e = headers.getMatchingHeaders(s);
		StringBuffer sb = new StringBuffer();
		while (e.hasMoreElements())
		{
			Header h = (Header)e.nextElement();
			if (h == null) continue;
			String tmp = MimeParser.decodeHeaderValue(h.getValue());
			if (sb.length() == 0)
				sb.append(tmp);
			else
				sb.append(StringDecoder.decode("")).append(tmp);
			}
		return sb.toString();
	}

	public MailHeaders(String str)
	{
		this.parsed = false;
		if (str != null && str.length() > 0)
			this.parseText(str);
	}

	public MailHeaders(File f)
	{
		this.file = f;
		this.parsed = f.exists();
		if (this.parsed)
			loadFile();
	}

	public String getHeader(String headerLabel, String def)
	{
		return headers.getHeader(headerLabel, def);
	}

   /**
    * Returns the value of the X-OriginatingIP header if a system property
    * enables its use and the header holds an IP address; otherwise null.
    */
   private String getOriginatingIp()
   {
   		// Only proceed if the system property enables the ORIGINATING_IP header
		String s = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		if (!s.equals(StringDecoder.decode(""))) return null;

		// Check to see if header exists
		s = headers.getHeader(MailHeaders.ORIGINATING_IP_HEADER, null);

        // Extract IP
        if (s != null
        && s.length() > 0
        && FileUtils2.isIpAddress(s))
            return s;
        else
            return null;
   }
   
	public String getRawHeader(String headerLabel)
	 {
		return headers.getHeader(headerLabel, null);
	}

	public String getReceivedIp(Set<String> seenIps)
	{
		// Originating IP header is prefered
		String sOrigIp = this.getOriginatingIp();
		if (sOrigIp != null) return sOrigIp;

		// Go through "received" headers
		if (seenIps == null || seenIps.size() == 0)
		{
			return this.getSenderIp();
		}
		else
		{
			// 1. read all "recieved" headers.  Go through those looking for
			//    first one that has an IP that is not in "already seen" 
			String s[] = headers.getHeader(MailHeaders.RECEIVED_HEADER);
			if (s != null)
			{
				for (int i=0; i<s.length; i++)
				{
					String sIp = getIpFromHeader(s[i]);
					if (sIp != null && !seenIps.contains(sIp)) return sIp;
				}
			}
			return null;
		}
	}

	public String parseAddress(String str)
	{
		// Try each pattern in turn until one yields a value
		String s = RegexUtils.extractFirst(str, StringDecoder.decode(""));

		if (s.length() == 0)
		    s = RegexUtils.extractFirst(str, StringDecoder.decode(""));
		else
    		s = s.substring(1,s.length()-1);

		if (s.length() == 0)
		    s = RegexUtils.extractFirst(str, StringDecoder.decode(""));
		else if (s.startsWith(StringDecoder.decode("")) || s.startsWith(StringDecoder.decode("")))
		    s = s.substring(1,s.length()-1);

		if (s.length() == 0)
        {
            StringDecoder.decode("");
            s = RegexUtils.extractFirst(str, StringDecoder.decode(""));
        }

		return s;
	}

	public boolean isParsed()
	{
		return parsed;
	}

	private void loadFile()
	{
		try
		{
			InputStream is = new FileInputStream(file);
			headers = new InternetHeaders(is);
			is.close();
			this.parsed = true;
		}
		catch (IOException e)
		{
			this.parsed = false;
		}
		catch (MessagingException e)
		{
			this.parsed = false;
		}
	}

	public String getHeaderValue(String name)
	{
		return getHeader(name, StringDecoder.decode(""));
	}

	/**
	 * Attempts to return the IP address of the remote sender of this
	 * mail.  This method examines the header and finds the sender's
	 * IP address.
	 */
	public String getSenderIp()
	{
		// Originating IP header is prefered
		String sOrigIp = this.getOriginatingIp();
		if (sOrigIp != null) return sOrigIp;

		// Otherwise, go with the received header
		String s = getHeader(MailHeaders.RECEIVED_HEADER, null);
		return getIpFromHeader(s);
	}

	private void parseText(String str)
	{
		try
		{
			headers = new InternetHeaders (FileUtils2.toInputStream(str));
			this.parsed = true;
		}
		catch (MessagingException e)
		{
			this.parsed = false;
		}
	}

	public String getSubject()
	{
		return getHeader(MailHeaders.SUBJECT_HEADER, StringDecoder.decode(""));
	}

	/**
	 * Attemps to parse out an IP from this string by resolving the host
	 * name that it contains.
	 */
	private String extractIp(String str)
	{
		if (str == null) return null;

		// Clean input
		str = FileUtils2.cleanHeader(str);

		try
		{
			str = str.toLowerCase();
			int iStart = str.indexOf(StringDecoder.decode(""));
			int iEnd = str.indexOf(StringDecoder.decode(""));

			// Give up if can't find what I need
			if (iStart == -1 || iEnd == -1 || iEnd < iStart) return null;

			// Get the name...but if it can't resolve, move forward
			str = str.substring(iStart + 4, iEnd);
			str = str.trim();

			// If string contains spaces, then it cannot be valid
			if (str.indexOf(' ') != -1) return null;

			// Otherwise, attempt to use it
			str = DnsResolver.getInstance().lookupHost(null, str);
			return str;
		} catch (Throwable e)
		{
			return null;
		}
	}

	public String getIpFromHeader(String sReceivedHeader)
	{
		// Give up immediately if there is no header
		if (sReceivedHeader == null || sReceivedHeader.length() == 0) return null;

		// Otherwise, go through it
		String sIp = null;

	    // Try to see if it can be pulled out via ()
	    sIp = parseAddress(sReceivedHeader);
        if (sIp != null && FileUtils2.isIpAddress(sIp)) return sIp;

	    // Next, try to see if it can be pulled out in some other funky format
	    sIp = extractIp(sReceivedHeader);
	    if (sIp != null && FileUtils2.isIpAddress(sIp)) return sIp;

 	    // Finally, give up
	    return null;
	 }
}
