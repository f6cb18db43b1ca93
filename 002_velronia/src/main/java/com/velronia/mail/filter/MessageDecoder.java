/*
 * Rewrites a plain-text email as HTML. convert parses the message bytes and finds the first
 * text/plain body, which is either the whole message or a top-level part of a multipart;
 * escapePlainTextPart then replaces that body with its escaped text as text/html. The rewritten
 * message is returned as bytes. Null means nothing changed: an HTML or otherwise excluded body
 * came first, no plain part was found, or an error was logged.
 */
package com.velronia.mail.filter;

import static unnamed.StringCodec.decode;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringEscapeUtils;

import com.velronia.perflog.PerfLog;

public class MessageDecoder
{
	private static final String LOG_TAG = "MessageConverterPlainToHtml";

	/**
	 * @param message the message to convert
	 * @return When message was not a Plain/Text message, it returns null. When it REPLACED the plain body with an html body, it returns the bytes of the modified message
	 */
	public byte[] convert( EmailMessage message ) {
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream( message.content );
			MimeMessage mimeMessage = EmailValidator.parse( bais );

			String contentType = mimeMessage.getContentType();
			ContentType ctype = new ContentType( contentType );
			PerfLog.logAt( 10000, LOG_TAG, decode( "" ) + ctype.getBaseType() );

			if ( ctype.getBaseType().equalsIgnoreCase( "text/html" ) || ctype.getBaseType().equalsIgnoreCase( decode( "" ) ) ) {
				return null;
			}

			// If Plain-Text only
			if ( ctype.getBaseType().equalsIgnoreCase( "text/plain" ) ) {
				escapePlainTextPart( mimeMessage );
				// saveChanges updates the MIME headers, such as Content-Type, to match the new
				// text/html content before the message is serialized.
				mimeMessage.saveChanges();
				return EmailValidator.toBytes( mimeMessage );
			}

			Object obj = mimeMessage.getContent();
			if ( obj instanceof Multipart ) {
				Multipart multipart = (Multipart) obj;
				int parts = multipart.getCount();
				// Only top-level parts are examined, in order. The first HTML or excluded part
				// stops the search with null, so a plain part after it is never converted. A part
				// that matches neither check is logged and skipped.
				for ( int i = 0; i < parts; i++ ) {
					BodyPart bodyPart = multipart.getBodyPart( i );
					String type = bodyPart.getContentType();
					ContentType ctype1 = new ContentType( type );

					if ( ctype1.getBaseType().equalsIgnoreCase( "text/html" ) || ctype1.getBaseType().equalsIgnoreCase( decode( "" ) ) ) {
						return null;
					}

					if ( ctype1.getBaseType().equalsIgnoreCase( "text/plain" ) ) {
						escapePlainTextPart( bodyPart );
						mimeMessage.saveChanges();
						return EmailValidator.toBytes( mimeMessage );
					}
					PerfLog.logAt( 10000, LOG_TAG, decode( "" ) + ctype1.getBaseType() );
				}
			}
			return null; // not modified
		} catch ( MessagingException me ) {
			PerfLog.logAt( 40000, this, decode( "" ) + me.getMessage() );
		} catch ( IOException ioe ) {
			PerfLog.logAt( 40000, this, decode( "" ) + ioe.getMessage() );
		} catch ( Throwable th ) {
			PerfLog.logAt( 40000, this, decode( "" ) + th.getClass().getName() + decode( "" ) + th.getMessage() );
		}
		return null; // No modifications made
	}

	/**
	 * Escapes the part's text, so a < b & c becomes a &lt; b &amp; c, wraps it and sets it as
	 * text/html; after logging an I/O or messaging error it returns false.
	 */
	boolean escapePlainTextPart( Part part ) {
		try {
			String orig = (String) part.getContent();
			String escaped = StringEscapeUtils.escapeHtml( orig );
			part.setContent( decode( "" ) + escaped + decode( "" ), "text/html" );
			return true;
		} catch ( IOException ioe ) {
			PerfLog.logAt( 40000, this, decode( "" ) + ioe.getMessage() );
		} catch ( MessagingException e ) {
			PerfLog.logAt( 40000, this, decode( "" ) + e.getMessage() );
		}
		return false;
	}
}
