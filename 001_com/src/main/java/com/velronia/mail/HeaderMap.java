/*
 * Indexes a message's header lines for jDKIM. Each full header line is stored under its lowercased
 * name in arrival order, and the original-case names are kept in a separate list. The byte-array
 * constructor gets the text through MailMessage and parses it with InternetHeaders, skipping lines
 * without a colon. The MimeMessage constructor throws MessagingException for such lines and for a
 * colon in first position.
 */
package com.velronia.mail;

import com.velronia.mail.attach.MailMessage;
import com.velronia.util.FileUtils2;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

import org.apache.james.jdkim.api.Headers;

import unnamed.StringDecoder;

/**
 * This is just a map of the headers that can
 * be looked up by name quickly.
 */
public final class HeaderMap implements Headers
{
	/**
	 * The values are whole header lines, with the name and colon included, not just the text after
	 * the colon.
	 */
	private Map<String, List<String>>headersByName = new HashMap<String, List<String>>();
	private List<String> headerNames = new LinkedList<String>();

	/**
	 * The name is lowercased to match the keys. An absent name returns null, not an empty list.
	 */
	@Override
	public List<String> getFields(String aName)
	{
		return (List<String>)headersByName.get(aName.toLowerCase());
	}

	/**
	 * Returns the first stored line for one fixed, decoded header name, or null when there is
	 * none. DkimKeys.verifyMessage treats this line as the signature.
	 */
	public String getFirstValue()
	{
		List l = (List)headersByName.get(StringDecoder.decode(""));
		if (l!=null && l.size() > 0)
			return (String)l.get(0);
		else
			return null;
	}

	/**
	 * Names keep their original case and appear once per occurrence. The method returns the
	 * internal list itself.
	 */
	@Override
	public List<String> getFields()
	{
		return headerNames;
	}

	public HeaderMap(byte[] eml_bytes) throws MessagingException
	{
		String text = "";

		MailMessage mail_message = new MailMessage(eml_bytes);
		text = mail_message.getText();

		InternetHeaders ih = new InternetHeaders(FileUtils2.stringToStream(text));
		Enumeration en = ih.getAllHeaderLines();

		while (en.hasMoreElements()) 
		{
			String header_line = (String)en.nextElement();
			int idx = header_line.indexOf(':');
			// Only a missing colon skips the line. A colon at index 0 is accepted and gives an
			// empty name, unlike in the MimeMessage constructor.
			if (idx == -1)
				continue;

		    String header_name = header_line.substring(0, idx).trim();
		    String key = header_name.toLowerCase();
		     
		    headerNames.add(header_name);

		    List l;
 		    if ((l= headersByName.get(key)) == null) 
 		    {
 		    	l = new LinkedList();
 		    	headersByName.put(key, l);
 		    }
		    	
	    	l.add(header_line);	
		}
		
	}
	
	public HeaderMap(MimeMessage msg) throws MessagingException
	{
		Enumeration<String> en = msg.getAllHeaderLines();
		while (en.hasMoreElements()) 
		{
			String s = (String)en.nextElement();
			int idx = s.indexOf(':');
			if (idx <= 0)
				throw new MessagingException(new StringBuilder().append(StringDecoder.decode("")).append(s).toString());
		
 		    String header_name = s.substring(0, idx).trim();
		    String key = header_name.toLowerCase();
		     
		    headerNames.add(header_name);

		    List l;
 		    if ((l= headersByName.get(key)) == null) 
 		    {
 		    	l = new LinkedList();
 		    	headersByName.put(key, l);
 		    }
		    	
	    	l.add(s);	
		}
	}
}
