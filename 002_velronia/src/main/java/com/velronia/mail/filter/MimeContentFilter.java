/*
 * Rewrites the text of a MIME message through a TextReplacer. filterBytes parses raw bytes with
 * EmailValidator, applies custom headers, then calls filterMessage. filterMessage handles a
 * single-string body itself and hands a multipart body to the recursive filterMultipart. Plain
 * text goes through substitute and HTML through replace, and a null result from either means no
 * change. Only when some part changed are the changes saved and the message serialized back to
 * bytes.
 */
package com.velronia.mail.filter;

import com.velronia.http.KeyValue;
import com.velronia.perflog.PerfLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import unnamed.StringDecoder;

public class MimeContentFilter 
{
	public MimeContentFilter() 
	{
	}

	public boolean filterMessage(MimeMessage mimeMessage, TextReplacer textReplacer) 
	{
		boolean replaceOccurred	= false;
		
		try 
		{
			Object 		o 			= mimeMessage.getContent();
			
			// A single-part body arrives as a String. A missing content type is treated as plain
			// text, and type matching is a case-insensitive substring test, so a value such as
			// text/plain; charset=utf-8 still matches.
			if       (o instanceof String) 
			{
				String		substituted	= null;
				String 		text 		= null;
				String 		contentType	= mimeMessage.getContentType();

				if (contentType == null) 
				{
					contentType = "text/plain";
				}

				if 		(contentType.toLowerCase().indexOf("text/plain") >= 0) 
				{
					text		= substituted	= textReplacer.substitute((String)o);	// Text data
				}
				else if (contentType.toLowerCase().indexOf("text/html") >= 0) 
				{
					text		= substituted	= textReplacer.replace((String)o);  	// HTML data
				}
				else
				{
					text 		= substituted	= (String) o;
				}

				// A null result from the replacer means nothing was changed, so the body is left
				// as it was.
				if (substituted != null) 
				{
					replaceOccurred 			= true;
					mimeMessage.setContent(text, contentType);
				}
			} 
			else if (o instanceof Multipart) 
			{
				replaceOccurred		= filterMultipart((Multipart) o, textReplacer);
			}

			if (replaceOccurred) 
			{
				// saveChanges refreshes the message headers to match the new content; it runs only
				// after a change, so an unchanged message is not re-saved.
				mimeMessage.saveChanges();
			}
		} 
		catch (IOException ex) 
		{
			// Errors are only logged, and the returned flag reflects just the changes made before
			// the failure.
			PerfLog.logAt(	40000, this, StringDecoder.decode("") + ex.getMessage());
		}
		catch (MessagingException me) 
		{
			PerfLog.logAt(	40000, this, StringDecoder.decode("") + me.getMessage());
		}

		return replaceOccurred;

	}

	public boolean filterMultipart(Multipart multipart, TextReplacer textReplacer) throws MessagingException, IOException 
	{
		BodyPart		bodyPart;
		MimeBodyPart	mimeBodyPart;
		boolean 		replaceOccurred		=false;
		
		
		for (int i = 0; i < multipart.getCount(); i++) 
		{
			bodyPart		= multipart.getBodyPart(i);
			// Parts with any Content-Disposition, such as attachments, are skipped; only parts
			// without one are filtered.
			if (bodyPart.getDisposition() == null) 
			{
				if (bodyPart instanceof MimeBodyPart) 
				{
					mimeBodyPart = (MimeBodyPart) bodyPart;
					// Nested multiparts are filtered recursively, and a change anywhere inside
					// marks this level as changed too.
					if (mimeBodyPart.getContent() instanceof Multipart) 
					{
						if(filterMultipart((Multipart) mimeBodyPart.getContent()  , textReplacer) )
						{
							replaceOccurred 	= true;
						}
					} 
					else if (mimeBodyPart.isMimeType("text/plain")) 
					{
						String	replaced	= textReplacer.substitute((String)mimeBodyPart.getContent());			
						if (replaced != null) 
						{
							replaceOccurred 	= true;
							mimeBodyPart.setContent(replaced, "text/plain");
						}
					} 
					else if (mimeBodyPart.isMimeType("text/html")) 
					{
						String	replaced	= textReplacer.replace((String)mimeBodyPart.getContent());						
						if (replaced != null) 
						{ 
							replaceOccurred 	= true;
							mimeBodyPart.setContent(replaced, "text/html");
						}
					}
				}
			}
		}
		return replaceOccurred;
	}

	// Applies the custom headers and the text replacement to a raw message; returns null if nothing was replaced
	public byte[] filterBytes(byte[] inBytes, TextReplacer textReplacer, List<KeyValue> customHeaders) 
	{
		ByteArrayInputStream 	in 		= new ByteArrayInputStream(inBytes);
		MimeMessage 			mm		= null; 
		
		try 
		{
			mm = EmailValidator.parse(in);
			
			// Custom headers are applied before filtering. A name already present is overwritten
			// with setHeader; otherwise the header is added.
			if  ( customHeaders != null  &&  customHeaders.size() > 0 )
			{
				Iterator<KeyValue>	itr	= customHeaders.iterator();
				while (itr.hasNext())
				{
					KeyValue kv		= (KeyValue) itr.next();
					
					if ( mm.getHeader( kv.getKey(), StringDecoder.decode("")) == null)	// If no header found with the same name, add
					{
						mm.addHeader   ( kv.getKey(), EmailMessage.encodeHeader(kv.getValue()) );
					}
					else
					{
						mm.setHeader   ( kv.getKey(), EmailMessage.encodeHeader(kv.getValue()) );
					}
				}
			}

			// Header edits alone do not count: if no text was replaced, the method returns null
			// and the edited message is discarded.
			if (!filterMessage(mm,textReplacer)) 						// Pass the message through the replacer, If no change, return null
			{
				return null;
			}

			return EmailValidator.toBytes(mm);
		} 
		catch (MessagingException me) 
		{
			PerfLog.logAt(	40000, this, StringDecoder.decode("") + me.getMessage());
			return null;
		}
	}

}
