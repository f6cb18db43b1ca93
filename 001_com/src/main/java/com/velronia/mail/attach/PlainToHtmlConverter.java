package com.velronia.mail.attach;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringEscapeUtils;

import com.velronia.core.log.Logger2;

public class PlainToHtmlConverter {

	private static final String LOG_TAG = "MessageConverterPlainToHtml";
	
	/**
	 * Converts the plain text body of the message (or its first plain text part) to HTML.
	 * @param in
	 * @return the converted message, or null if nothing was converted or on error
	 */
	public byte[] convert(MailMessage in) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream( in.data);
			MimeMessage mm = MimeParser.parse( bis);

			String ct = mm.getContentType();
			ContentType ctp = new ContentType(ct);
			Logger2.log(10000, LOG_TAG, new StringBuilder(unnamed.L.m("")).append(ctp.getBaseType()).toString());
			
			// If already HTML, return
			if( ctp.getBaseType().equalsIgnoreCase("text/html") || 
					ctp.getBaseType().equalsIgnoreCase(unnamed.L.m(""))) {
				return null;
			}
			
			// Plain text message: convert the whole body
			else if( ctp.getBaseType().equalsIgnoreCase("text/plain")) {
				escapePart(mm);
				mm.saveChanges();
				return MimeParser.toBytes( mm);
			} 
			
			// Multipart: convert the first plain text part, unless an HTML part comes first
			else {
				Object obj = mm.getContent();
				if( obj instanceof Multipart) {
					Multipart mp = (Multipart)obj;
					int count = mp.getCount();
					for( int i = 0; i < count; i++) {
						BodyPart mbp = mp.getBodyPart(i);
						ct = mbp.getContentType();
						ctp = new ContentType(ct);
						if( ctp.getBaseType().equalsIgnoreCase("text/html")) {
							return null;
						} else if( ctp.getBaseType().equalsIgnoreCase(unnamed.L.m(""))) {
							return null;
						} else if( ctp.getBaseType().equalsIgnoreCase("text/plain")) {
							escapePart( mbp);
							mm.saveChanges();
							return MimeParser.toBytes( mm);
						} else {
							Logger2.log(10000, LOG_TAG, new StringBuilder(unnamed.L.m("")).append(ctp.getBaseType()).toString());
						}
					}
					return null;
				} else {
					return null;
				}
			}
		} catch( MessagingException e) {
			Logger2.log(40000, this, new StringBuilder(unnamed.L.m("")).append(e.getMessage()).toString());
		} catch( IOException e) {
			Logger2.log(40000, this, new StringBuilder(unnamed.L.m("")).append(e.getMessage()).toString());
		} catch( Throwable e) {
			Logger2.log(40000, this, new StringBuilder(unnamed.L.m("")).append(e.getClass().getName())
					.append(unnamed.L.m("")).append(e.getMessage()).toString());
		}
		return null;
	}

	/**
	 * Converts the text of this part to HTML text (text is escaped)
	 * and sets it as the content of this part. <br>
	 * @param msg the part to convert
	 * @return true if success, false on error
	 */
	boolean escapePart(Part msg) {
		try {
			String text = (String)msg.getContent();
			text = StringEscapeUtils.escapeHtml( text);
			msg.setContent( unnamed.L.m("") + text + unnamed.L.m(""), "text/html");
			return true;
		} catch( IOException e) {
			Logger2.log(40000, this, new StringBuilder(unnamed.L.m("")).append(e.getMessage()).toString());
		} catch( MessagingException e) {
			Logger2.log(40000, this, new StringBuilder(unnamed.L.m("")).append(e.getMessage()).toString());
		}
		return false;
	}

}
